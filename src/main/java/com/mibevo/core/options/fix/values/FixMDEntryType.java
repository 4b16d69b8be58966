package com.mibevo.core.options.fix.values;

/**
 * FIX MDEntryType (269) values used in option market data.
 */
public enum FixMDEntryType {
	BID("0"),
	OFFER("1"),
	MID_PRICE("H");

	private final String value;

	FixMDEntryType(String value) {
		this.value = value;
	}

	/** null for an unknown value */
	public static FixMDEntryType fromValue(String value) {
		for (FixMDEntryType t : values())
			if (t.value.equals(value))
				return t;
		return null;
	}
}
