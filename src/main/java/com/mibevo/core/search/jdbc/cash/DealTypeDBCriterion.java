/*
 * Maps a DealTypeCriterion to a condition on the trade table's TRANS_TYPE column. Operands are
 * compared exactly as given, since the SQL changes no case.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.DealTypeCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The deal type, upper case (T.TRANS_TYPE).
 */
public class DealTypeDBCriterion extends DBSearchCriterion<String> {

	public DealTypeDBCriterion(DealTypeCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "TRANS_TYPE");
	}
}
