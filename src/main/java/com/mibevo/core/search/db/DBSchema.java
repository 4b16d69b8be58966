package com.mibevo.core.search.db;

import com.mibevo.core.search.TradeSearchLevel;

/**
 * The tables that a search's SQL names, by the alias of each level's table: the option trades (W,
 * OL, S) or the cash trades of RPT or ORION (T, L, R).
 */
public enum DBSchema {
	OPTIONS("W", "OL", "S"),
	CASH_RPT("T", "L", "R"),
	CASH_ORION("T", "L", "R");

	private final String[] aliases;

	DBSchema(String... aliases) {
		this.aliases = aliases;
	}

	public String getAlias(TradeSearchLevel level) {
		return aliases[level.ordinal()];
	}
}
