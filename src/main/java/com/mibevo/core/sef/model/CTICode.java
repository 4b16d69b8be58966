package com.mibevo.core.sef.model;

/**
 * Customer type indicator codes, 1 to 4.
 */
public enum CTICode {
	CTI1(1),
	CTI2(2),
	CTI3(3),
	CTI4(4);

	private final int value;

	CTICode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
