package com.mibevo.core.oms2.types;

/**
 * The type of an order, with its FIX OrdType (40) code; ALGO works an algo strategy.
 */
public enum OrderType {
	MARKET('1'),
	LIMIT('2'),
	STOP('3'),
	STOP_LIMIT('4'),
	ALGO('P');

	private final char value;

	OrderType(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
