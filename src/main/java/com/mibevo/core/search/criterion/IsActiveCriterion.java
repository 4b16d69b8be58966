package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

/**
 * Whether the trade is active.
 */
public class IsActiveCriterion extends SearchCriterion<Boolean> {
}
