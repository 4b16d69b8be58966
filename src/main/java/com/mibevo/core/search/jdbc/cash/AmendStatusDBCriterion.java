/*
 * Maps an AmendStatusCriterion to a condition on the trade table's AMEND_STATUS column. String
 * operands are quoted, with any single quote doubled.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.AmendStatusCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's amend status (T.AMEND_STATUS).
 */
public class AmendStatusDBCriterion extends DBSearchCriterion<String> {

	public AmendStatusDBCriterion(AmendStatusCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "AMEND_STATUS");
	}
}
