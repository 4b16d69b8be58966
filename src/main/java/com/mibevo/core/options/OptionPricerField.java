package com.mibevo.core.options;

/**
 * The fields of an option trade that the trade store indexes, each with the short name that its
 * index key carries.
 */
public enum OptionPricerField {
	TRADE_ID("tid"),
	STATUS("st"),
	CCY_PAIR("cp"),
	MAKER("mk"),
	TAKER("tk"),
	TRADE_DATE("td");

	private final String shortName;

	OptionPricerField(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}
}
