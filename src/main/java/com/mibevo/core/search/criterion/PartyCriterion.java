package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * Either party of the trade, maker or taker.
 */
public class PartyCriterion extends StringSearchCriterion {
}
