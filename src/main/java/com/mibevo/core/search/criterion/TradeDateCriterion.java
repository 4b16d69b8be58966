package com.mibevo.core.search.criterion;

import com.mibevo.core.search.SearchCriterion;

import java.time.LocalDate;

/**
 * The trade's trade date.
 */
public class TradeDateCriterion extends SearchCriterion<LocalDate> {
}
