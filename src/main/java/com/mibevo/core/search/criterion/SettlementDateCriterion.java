package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

import java.time.LocalDate;

/**
 * The value date of one of the trade's legs.
 */
public class SettlementDateCriterion extends SearchCriterion<LocalDate> {
}
