package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's status.
 */
public class StatusCriterion extends StringSearchCriterion {
}
