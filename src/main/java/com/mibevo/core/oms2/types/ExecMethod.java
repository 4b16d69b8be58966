package com.mibevo.core.oms2.types;

/**
 * How an order executes: as priced, or at a fixing.
 */
public enum ExecMethod {
	STANDARD('S'),
	FIXING('F');

	private final char value;

	ExecMethod(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
