package com.mibevo.core.oms2.types;

/**
 * The FIX SecurityType (167) of an order: FOR (foreign exchange) for a resting order.
 */
public enum SecurityType {
	Resting("FOR");

	private final String value;

	SecurityType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
