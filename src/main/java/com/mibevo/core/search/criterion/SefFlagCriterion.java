package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

/**
 * Whether the trade was done on the SEF.
 */
public class SefFlagCriterion extends SearchCriterion<Boolean> {
}
