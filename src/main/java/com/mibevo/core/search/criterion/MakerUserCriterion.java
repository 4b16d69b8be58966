package com.mibevo.core.search.criterion;

import com.mibevo.core.search.criterion.base.StringSearchCriterion;

/**
 * The maker's (provider's) user.
 */
public class MakerUserCriterion extends StringSearchCriterion {
}
