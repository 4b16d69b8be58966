package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.IsActiveCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * Whether the trade is active (T.IS_ACTIVE, Y or N).
 */
public class IsActiveDBCriterion extends DBSearchCriterion<Boolean> {

	public IsActiveDBCriterion(IsActiveCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "IS_ACTIVE");
	}
}
