package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

/**
 * The trade's amendment number (0 for the first version).
 */
public class AmendSequenceCriterion extends SearchCriterion<Long> {
}
