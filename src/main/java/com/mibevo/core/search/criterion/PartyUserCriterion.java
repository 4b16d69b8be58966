package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The user of either party of the trade.
 */
public class PartyUserCriterion extends StringSearchCriterion {
}
