package com.mibevo.core.oms2.types;

/**
 * The kind of deal, with its code on the wire.
 */
public enum DealType {
	SPOT('S'),
	OUTRIGHT('O'),
	SWAP('W'),
	NDF('N'),
	OPTION('P');

	private final char value;

	DealType(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public boolean isOption() {
		return this == OPTION;
	}
}
