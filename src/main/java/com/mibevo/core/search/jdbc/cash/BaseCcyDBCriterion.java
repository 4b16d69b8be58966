/*
 * Maps a BaseCcyCriterion to a condition on the trade table's BASE_CCY column, which has the alias
 * T in both cash schemas.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.BaseCcyCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's base currency (T.BASE_CCY).
 */
public class BaseCcyDBCriterion extends DBSearchCriterion<String> {

	public BaseCcyDBCriterion(BaseCcyCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "BASE_CCY");
	}
}
