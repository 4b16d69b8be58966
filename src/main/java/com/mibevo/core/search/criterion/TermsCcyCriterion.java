package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's terms currency.
 */
public class TermsCcyCriterion extends StringSearchCriterion {
}
