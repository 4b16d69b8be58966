package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's type (RO resting order, AO algo order).
 */
public class TradeTypeCriterion extends StringSearchCriterion {
}
