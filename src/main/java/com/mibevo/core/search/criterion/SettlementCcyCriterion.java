package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's settlement currency.
 */
public class SettlementCcyCriterion extends StringSearchCriterion {
}
