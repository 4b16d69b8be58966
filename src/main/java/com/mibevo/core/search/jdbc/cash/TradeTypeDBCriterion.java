/*
 * Maps a TradeTypeCriterion to a condition on the trade table's TRADE_TYPE column. Operands are
 * quoted, with any single quote doubled.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.TradeTypeCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade type (T.TRADE_TYPE).
 */
public class TradeTypeDBCriterion extends DBSearchCriterion<String> {

	public TradeTypeDBCriterion(TradeTypeCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "TRADE_TYPE");
	}
}
