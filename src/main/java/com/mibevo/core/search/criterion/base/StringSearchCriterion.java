package com.mibevo.core.search.criterion.base;

import com.mibevo.core.search.SearchCriterion;

/**
 * A criterion on a text value.
 */
public abstract class StringSearchCriterion extends SearchCriterion<String> {
}
