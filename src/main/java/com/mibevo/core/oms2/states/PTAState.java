package com.mibevo.core.oms2.states;

/**
 * Where an order stands in post-trade allocation, with its code on the wire.
 */
public enum PTAState {
	NOSTATE('Z'),
	PENDING('P'),
	ALLOCATED('A'),
	REJECTED('R');

	private final char value;

	PTAState(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
