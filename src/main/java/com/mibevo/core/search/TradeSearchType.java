package com.mibevo.core.search;

/**
 * The trades that a search looks at.
 */
public enum TradeSearchType {
	OPTIONS("Options"),
	CASH("Cash");

	private final String name;

	TradeSearchType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
