package com.mibevo.core.options;

/**
 * How an option order is executed: a request for quotes, details sent for manual booking (also
 * from the Apple client), a CAR trade from PTA, or a request for an indication only.
 */
public enum ExecutionMethod {
	RFQ("RFQ"),
	SEND_DETAILS("SD"),
	APPLE_SENDDETAILS("ASD"),
	PT_CAR("CAR"),
	REQUEST_FOR_INDICATION("RFI");

	private final String shortName;

	ExecutionMethod(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}

	/** Sent details are booked by hand. */
	public boolean isManualOnly() {
		return this == SEND_DETAILS || this == APPLE_SENDDETAILS;
	}

	/** @return null for an unknown name */
	public static ExecutionMethod valueOfShortName(String shortName) {
		for (ExecutionMethod m : values())
			if (m.shortName.equals(shortName))
				return m;
		return null;
	}
}
