package com.mibevo.core.options;

/**
 * How an option request asks for prices: one way, on the sides of its legs, or two way, the
 * provider quoting both sides.
 */
public enum OptionOrderSide {
	ONE_WAY,
	TWO_WAY;

	public boolean isProviderTwoWay() {
		return this == TWO_WAY;
	}

	/** 1W or 2W, as the events table holds it. */
	public String getShortName() {
		return this == TWO_WAY ? "2W" : "1W";
	}
}
