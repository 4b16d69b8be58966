package com.mibevo.core.options.iqRates;

/**
 * A source of live rates.
 */
public interface LiveRateProvider {

	/**
	 * The latest quote of the instrument, or null when there is none; subscribe asks for its
	 * updates too.
	 */
	SimpleQuote getLiveRate(Instrument instrument, boolean subscribe);
}
