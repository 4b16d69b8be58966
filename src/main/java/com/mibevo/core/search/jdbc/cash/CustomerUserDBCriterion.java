/*
 * Maps a TakerUserCriterion to a condition on the trade table's CUST_USER_NAME column, one of the
 * two columns that PartyUserDBCriterion tests.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.TakerUserCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The taker's user (T.CUST_USER_NAME).
 */
public class CustomerUserDBCriterion extends DBSearchCriterion<String> {

	public CustomerUserDBCriterion(TakerUserCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "CUST_USER_NAME");
	}
}
