package com.mibevo.core.options.fix.values;

/**
 * Which at-the-money strike a volatility is for: forward, spot or delta-neutral straddle, by
 * the names OptionStrikeType gives them.
 */
public enum FixATMType {
	ATMF,
	ATMS,
	ATMDNS;

	/** null for an unknown name */
	public static FixATMType fromValue(String value) {
		for (FixATMType t : values())
			if (t.name().equals(value))
				return t;
		return null;
	}
}
