package com.mibevo.core.options;

/**
 * A side of a quote, and so of a trade from the taker's view: ASK, the taker buys; BID, it sells.
 */
public enum PriceSide {
	ASK,
	BID;

	public PriceSide getFlip() {
		return this == ASK ? BID : ASK;
	}
}
