package com.mibevo.core.busutils;

/**
 * How a trade is booked: as it is, as a block to be allocated, or as one of a block's allocations.
 */
public enum TradeBookingType {
	STANDARD,
	BLOCK,
	ALLOCATION;

	public String getName() {
		return name();
	}
}
