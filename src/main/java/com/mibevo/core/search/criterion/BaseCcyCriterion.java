package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's base currency.
 */
public class BaseCcyCriterion extends StringSearchCriterion {
}
