package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * Whether the trade is being or was amended.
 */
public class AmendStatusCriterion extends StringSearchCriterion {
}
