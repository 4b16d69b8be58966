/*
 * Maps a DealtCcyCriterion to a condition on the trade table's DEALT_CCY column, which has the
 * alias T in both the RPT and ORION cash schemas.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.DealtCcyCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's dealt currency (T.DEALT_CCY).
 */
public class DealtCcyDBCriterion extends DBSearchCriterion<String> {

	public DealtCcyDBCriterion(DealtCcyCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "DEALT_CCY");
	}
}
