package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The taker's (customer's) user.
 */
public class TakerUserCriterion extends StringSearchCriterion {
}
