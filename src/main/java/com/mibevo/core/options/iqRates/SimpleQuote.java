package com.mibevo.core.options.iqRates;

import com.mibevo.core.util.FXAPrice;

/**
 * A bid and an ask rate.
 */
public class SimpleQuote {

	private final FXAPrice bid;
	private final FXAPrice ask;

	public SimpleQuote(FXAPrice bid, FXAPrice ask) {
		this.bid = bid;
		this.ask = ask;
	}

	/** Sets out to the mid of bid and ask, one digit finer than the bid. */
	public void getMidRate(FXAPrice out) {
		out.set(bid).add(ask).setScale(bid.getScale() + 1, 6).divide(new FXAPrice("2"));
	}
}
