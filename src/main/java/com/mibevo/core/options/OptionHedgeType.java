package com.mibevo.core.options;

/**
 * How an option order's delta is hedged: not at all, with a spot, a forward or an NDF trade.
 */
public enum OptionHedgeType {
	NONE("NONE"),
	SPOT("SPOT"),
	FORWARD("FWD"),
	NDF("NDF");

	private final String shortName;

	OptionHedgeType(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}

	/** @return null for an unknown name */
	public static OptionHedgeType valueOfShortName(String shortName) {
		for (OptionHedgeType t : values())
			if (t.shortName.equals(shortName))
				return t;
		return null;
	}
}
