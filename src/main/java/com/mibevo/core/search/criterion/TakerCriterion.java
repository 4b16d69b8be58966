package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's taker (customer).
 */
public class TakerCriterion extends StringSearchCriterion {
}
