package com.mibevo.core.oms2.states;

/**
 * The status of a trade record; getName() is its database code.
 */
public enum TradeStatus {
	COMPLETED("C"),
	PARTIALLY_EXECUTED("PE"),
	UNCONFIRMED("U");

	private final String value;

	TradeStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return value;
	}

	/** The database code. */
	@Override
	public String toString() {
		return value;
	}
}
