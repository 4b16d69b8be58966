/*
 * Maps a DealDateTimeCriterion to a condition on the trade table's DEAL_DATE column. Each operand
 * is written as a TO_TIMESTAMP literal in YYYY-MM-DD HH24:MI:SS form.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.DealDateTimeCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

import java.time.LocalDateTime;

/**
 * When the trade was dealt (T.DEAL_DATE).
 */
public class DealDateTimeDBCriterion extends DBSearchCriterion<LocalDateTime> {

	public DealDateTimeDBCriterion(DealDateTimeCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "DEAL_DATE");
	}
}
