/*
 * Maps a MakerUserCriterion to a condition on the trade table's PROV_USER_NAME column, which
 * PartyUserDBCriterion pairs with CUST_USER_NAME.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.MakerUserCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The maker's user (T.PROV_USER_NAME).
 */
public class ProviderUserDBCriterion extends DBSearchCriterion<String> {

	public ProviderUserDBCriterion(MakerUserCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "PROV_USER_NAME");
	}
}
