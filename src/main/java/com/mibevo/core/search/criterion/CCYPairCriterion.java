package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's currency pair, base then terms currency (EURUSD).
 */
public class CCYPairCriterion extends StringSearchCriterion {
}
