package com.mibevo.core.options;

/**
 * A yes/no flag as reference data and order messages write it: Y or N.
 */
public enum TrueFalse {
	TRUE("Y"),
	FALSE("N");

	private final String shortName;

	TrueFalse(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}

	public boolean toBoolean() {
		return this == TRUE;
	}

	public static TrueFalse fromBoolean(boolean b) {
		return b ? TRUE : FALSE;
	}

	/** @return null for anything but Y or N */
	public static TrueFalse valueOfShortName(String shortName) {
		for (TrueFalse t : values())
			if (t.shortName.equals(shortName))
				return t;
		return null;
	}
}
