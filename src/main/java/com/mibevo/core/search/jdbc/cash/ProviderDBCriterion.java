/*
 * Maps a MakerCriterion to a condition on the trade table's PROVIDER column alone.
 * PartyDBCriterion pairs this column with CUSTOMER.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.MakerCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The maker (T.PROVIDER).
 */
public class ProviderDBCriterion extends DBSearchCriterion<String> {

	public ProviderDBCriterion(MakerCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "PROVIDER");
	}
}
