/*
 * Maps an AmendSequenceCriterion to a condition on the trade table's AMEND_SEQ column. Its Long
 * operands are written into the SQL as bare numbers.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.AmendSequenceCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's amendment number (T.AMEND_SEQ).
 */
public class AmendSequenceDBCriterion extends DBSearchCriterion<Long> {

	public AmendSequenceDBCriterion(AmendSequenceCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "AMEND_SEQ");
	}
}
