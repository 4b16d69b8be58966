package com.mibevo.core.oms2.states;

/**
 * Where an order stands, with its code on the wire (as FIX OrdStatus where there is one).
 */
public enum OrderState {
	READY('0'),
	PARTIALLY_FILLED('1'),
	FILLED('2'),
	DONE('3'),
	CANCELED('4'),
	CANCELING('6'),
	DENIED('8'),
	MODIFYING('E'),
	NOSTATE('Z');

	private final char value;

	OrderState(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
