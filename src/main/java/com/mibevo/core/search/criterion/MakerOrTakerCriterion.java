package com.mibevo.core.search.criterion;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.search.SearchCriterion;

/**
 * Whether a trade row is the maker's or the taker's.
 */
public class MakerOrTakerCriterion extends SearchCriterion<MakerTaker> {
}
