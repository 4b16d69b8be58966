/*
 * Maps a CreateDateTimeCriterion to a condition on the trade table's CREATE_DATE column. Operands
 * become TO_TIMESTAMP literals to the whole second, so any fraction of a second is dropped.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.CreateDateTimeCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

import java.time.LocalDateTime;

/**
 * When the trade was created (T.CREATE_DATE).
 */
public class CreateDateTimeDBCriterion extends DBSearchCriterion<LocalDateTime> {

	public CreateDateTimeDBCriterion(CreateDateTimeCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "CREATE_DATE");
	}
}
