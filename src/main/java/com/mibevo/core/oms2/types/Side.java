package com.mibevo.core.oms2.types;

/**
 * The side of an order or leg: buying or selling the dealt currency.
 */
public enum Side {
	BUY('1'),
	SELL('2'),
	UNKNOWN(' ');

	private final char value;

	Side(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public boolean isBuy() {
		return this == BUY;
	}
}
