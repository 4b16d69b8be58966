/*
 * Maps a SettlementCcyCriterion to a condition on the trade table's SETTLEMENT_CCY column. Each
 * operand is written as a quoted literal, with any single quote doubled.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.SettlementCcyCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's settlement currency (T.SETTLEMENT_CCY).
 */
public class SettlementCcyDBCriterion extends DBSearchCriterion<String> {

	public SettlementCcyDBCriterion(SettlementCcyCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "SETTLEMENT_CCY");
	}
}
