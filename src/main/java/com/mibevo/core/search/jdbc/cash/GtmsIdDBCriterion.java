/*
 * Maps a TradeIdCriterion to the trade-id column, whose name differs between the two cash schemas.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.TradeIdCriterion;
import com.mibevo.core.search.db.DBSchema;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's GTMS id: T.GTMSID in RPT, T.OTID in ORION.
 */
public class GtmsIdDBCriterion extends DBSearchCriterion<String> {

	public GtmsIdDBCriterion(TradeIdCriterion searchCrit) {
		super(searchCrit, TradeSearchLevel.TRADE, "GTMSID");
	}

	@Override
	protected String getColumnSQL(DBSchema dbSchema) {
		// Only CASH_ORION switches to OTID. Any other schema falls back to the GTMSID column given
		// to the constructor, for example T.GTMSID for CASH_RPT.
		return dbSchema == DBSchema.CASH_ORION ? dbSchema.getAlias(TradeSearchLevel.TRADE) + ".OTID"
				: super.getColumnSQL(dbSchema);
	}
}
