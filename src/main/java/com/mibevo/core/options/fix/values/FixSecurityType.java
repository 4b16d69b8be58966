package com.mibevo.core.options.fix.values;

/**
 * FIX SecurityType (167) values of FX market data: forwards and options.
 */
public enum FixSecurityType {
	FOREIGN_EXCHANGE_CONTRACT("FOR"),
	OPTION("OPT");

	private final String value;

	FixSecurityType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** null for an unknown value */
	public static FixSecurityType fromValue(String value) {
		for (FixSecurityType t : values())
			if (t.value.equals(value))
				return t;
		return null;
	}
}
