/*
 * Maps a TakerCriterion to a condition on the trade table's CUSTOMER column alone.
 * PartyDBCriterion tests this column together with PROVIDER.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.TakerCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The taker (T.CUSTOMER).
 */
public class CustomerDBCriterion extends DBSearchCriterion<String> {

	public CustomerDBCriterion(TakerCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "CUSTOMER");
	}
}
