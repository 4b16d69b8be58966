/*
 * Maps a TermsCcyCriterion to a condition on the trade table's TERMS_CCY column, which
 * CCYPairDBCriterion also reads as part of the pair.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.TermsCcyCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's terms currency (T.TERMS_CCY).
 */
public class TermsCcyDBCriterion extends DBSearchCriterion<String> {

	public TermsCcyDBCriterion(TermsCcyCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "TERMS_CCY");
	}
}
