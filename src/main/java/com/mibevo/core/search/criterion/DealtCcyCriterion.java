package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's dealt currency.
 */
public class DealtCcyCriterion extends StringSearchCriterion {
}
