package com.mibevo.core.options.iqRates;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live rates of this process. No rate source is connected: it answers the rates that are put
 * into it, and null for any other instrument.
 */
public class LiveRateBlenderCache implements LiveRateProvider {

	private static final LiveRateBlenderCache instance = new LiveRateBlenderCache();

	private final Map<Instrument, SimpleQuote> rates = new ConcurrentHashMap<>();

	public static LiveRateBlenderCache getInstance() {
		return instance;
	}

	public void putLiveRate(Instrument instrument, SimpleQuote quote) {
		rates.put(instrument, quote);
	}

	@Override
	public SimpleQuote getLiveRate(Instrument instrument, boolean subscribe) {
		return rates.get(instrument);
	}
}
