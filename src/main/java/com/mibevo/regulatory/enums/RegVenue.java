package com.mibevo.regulatory.enums;

/**
 * Where a trade is executed under MiFID: on a multilateral trading facility or off venue (XOFF).
 */
public enum RegVenue {
	MTF("MTF"),
	OFF_VENUE("XOFF");

	private final String value;

	RegVenue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The MIC, as the events table holds it. */
	public String getNameForDB() {
		return value;
	}
}
