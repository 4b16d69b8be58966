package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The trade's maker (provider).
 */
public class MakerCriterion extends StringSearchCriterion {
}
