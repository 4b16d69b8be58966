package com.mibevo.core.oms2.types;

/**
 * Time in force, with its FIX TimeInForce (59) code.
 */
public enum Tif {
	DAY('0'),
	GTC('1'),
	IOC('3'),
	FOK('4'),
	GTD('6');

	private final char value;

	Tif(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
