package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

import java.time.LocalDateTime;

/**
 * When the trade was dealt.
 */
public class DealDateTimeCriterion extends SearchCriterion<LocalDateTime> {
}
