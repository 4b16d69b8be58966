package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's id (its GTMS id).
 */
public class TradeIdCriterion extends StringSearchCriterion {
}
