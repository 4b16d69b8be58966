/*
 * Maps a StatusCriterion to a condition on the trade table's STATUS column, which lands in the
 * TRADE-level where clause.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.StatusCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's status (T.STATUS).
 */
public class StatusDBCriterion extends DBSearchCriterion<String> {

	public StatusDBCriterion(StatusCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "STATUS");
	}
}
