/*
 * Maps an UpdateDateTimeCriterion to a condition on the trade table's UPDATE_DATE column. Operands
 * become TO_TIMESTAMP literals that keep whole seconds and drop any fraction of a second.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.UpdateDateTimeCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

import java.time.LocalDateTime;

/**
 * When the trade was last updated (T.UPDATE_DATE).
 */
public class UpdateDateTimeDBCriterion extends DBSearchCriterion<LocalDateTime> {

	public UpdateDateTimeDBCriterion(UpdateDateTimeCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "UPDATE_DATE");
	}
}
