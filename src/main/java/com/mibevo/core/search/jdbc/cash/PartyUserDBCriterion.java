package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.criterion.PartyUserCriterion;

/**
 * The user of either party of the trade (T.CUST_USER_NAME or T.PROV_USER_NAME), as PartyDBCriterion.
 */
public class PartyUserDBCriterion extends PartyDBCriterion {

	public PartyUserDBCriterion(PartyUserCriterion searchCrit) {
		super(searchCrit, "CUST_USER_NAME", "PROV_USER_NAME");
	}
}
