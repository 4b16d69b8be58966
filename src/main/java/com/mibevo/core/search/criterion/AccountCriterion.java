package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The account of one of the trade's requirements.
 */
public class AccountCriterion extends StringSearchCriterion {
}
