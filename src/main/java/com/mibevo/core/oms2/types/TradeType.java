package com.mibevo.core.oms2.types;

/**
 * Whether a trade is booked for a client or between desks.
 */
public enum TradeType {
	CLIENT,
	INTERNAL;

	public String getName() {
		return name();
	}
}
