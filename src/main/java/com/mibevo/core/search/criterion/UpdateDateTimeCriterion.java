package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

import java.time.LocalDateTime;

/**
 * When the trade was last updated.
 */
public class UpdateDateTimeCriterion extends SearchCriterion<LocalDateTime> {
}
