/*
 * Maps a SettlementDateCriterion to the leg table's VALUE_DATE column. Its condition therefore
 * goes into the LEG-level where clause (alias L) rather than the trade's.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.SettlementDateCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

import java.time.LocalDate;

/**
 * The value date of a leg (L.VALUE_DATE).
 */
public class ValueDateDBCriterion extends DBSearchCriterion<LocalDate> {

	public ValueDateDBCriterion(SettlementDateCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.LEG, "VALUE_DATE");
	}
}
