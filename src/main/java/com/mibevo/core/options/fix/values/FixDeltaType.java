package com.mibevo.core.options.fix.values;

/**
 * Whether the deltas of a volatility surface are spot or forward deltas.
 */
public enum FixDeltaType {
	SPOT,
	FORWARD;

	/** null for an unknown name */
	public static FixDeltaType fromValue(String value) {
		for (FixDeltaType t : values())
			if (t.name().equals(value))
				return t;
		return null;
	}
}
