package com.mibevo.core.search;

/**
 * The table that a criterion tests: the trade, its legs or its requirements (allocations).
 */
public enum TradeSearchLevel {
	TRADE,
	LEG,
	REQUIREMENT
}
