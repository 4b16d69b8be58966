package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.SefFlagCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * Whether the trade was done on the SEF (T.SEF_FLAG, Y or N).
 */
public class SefFlagDBCriterion extends DBSearchCriterion<Boolean> {

	public SefFlagDBCriterion(SefFlagCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "SEF_FLAG");
	}
}
