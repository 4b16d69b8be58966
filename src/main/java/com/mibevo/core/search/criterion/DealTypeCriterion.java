package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's deal type (SPOT, FORWARD, SWAP...).
 */
public class DealTypeCriterion extends StringSearchCriterion {
}
