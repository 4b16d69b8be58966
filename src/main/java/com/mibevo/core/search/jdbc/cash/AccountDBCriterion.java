/*
 * Maps an AccountCriterion to a condition on the ACCOUNT column of the requirement table,
 * qualified by the REQUIREMENT alias (R in the cash schemas).
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.AccountCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The account of a requirement (R.ACCOUNT).
 */
public class AccountDBCriterion extends DBSearchCriterion<String> {

	public AccountDBCriterion(AccountCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.REQUIREMENT, "ACCOUNT");
	}
}
