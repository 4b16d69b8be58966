package com.mibevo.core.options.negotiation;

/**
 * The post-trade events of an option trade, with their numbers.
 */
public enum PostTradeLifecycleType {
	EXERCISE(1),
	EXPIRY(2),
	AMENDMENT(3),
	CANCELLATION(4),
	NOVATION(5);

	private final int value;

	PostTradeLifecycleType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
