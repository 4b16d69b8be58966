package com.mibevo.core.oms2.states;

/**
 * Whether a trade is being amended.
 */
public enum TradeAmendStatus {
	NONE,
	PENDING,
	AMENDED;

	public String getName() {
		return name();
	}
}
