/*
 * Maps a TradeDateCriterion to a condition on the trade table's TRADE_DATE column. LocalDate
 * operands become TO_DATE literals in YYYYMMDD form.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.TradeDateCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

import java.time.LocalDate;

/**
 * The trade date (T.TRADE_DATE).
 */
public class TradeDateDBCriterion extends DBSearchCriterion<LocalDate> {

	public TradeDateDBCriterion(TradeDateCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "TRADE_DATE");
	}
}
