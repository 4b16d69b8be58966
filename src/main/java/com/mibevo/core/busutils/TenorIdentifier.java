package com.mibevo.core.busutils;

/**
 * The unit of a tenor; SPOT stands alone.
 */
public enum TenorIdentifier {
	SPOT("SP"),
	DAY("D"),
	WEEK("W"),
	MONTH("M"),
	YEAR("Y");

	private final String shortName;

	TenorIdentifier(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}
}
