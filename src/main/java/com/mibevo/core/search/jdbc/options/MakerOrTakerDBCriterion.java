package com.mibevo.core.search.jdbc.options;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.MakerOrTakerCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * Whether an option trade row is the maker's or the taker's (W.MAKER_TAKER, MAKER or TAKER). The
 * operand is read at each getAsSQL, so one instance serves both sides of a maker/taker join.
 */
public class MakerOrTakerDBCriterion extends DBSearchCriterion<MakerTaker> {

	public MakerOrTakerDBCriterion(MakerOrTakerCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "MAKER_TAKER");
	}
}
