package com.mibevo.core.options.iqRates;

/**
 * Something a rate is quoted for: here, a currency pair for spot.
 */
public class Instrument {

	private final CCYPair pair;

	private Instrument(CCYPair pair) {
		this.pair = pair;
	}

	public static Instrument getSpotInstrument(CCYPair pair) {
		return new Instrument(pair);
	}

	public CCYPair getPair() {
		return pair;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Instrument && pair.equals(((Instrument) o).pair);
	}

	@Override
	public int hashCode() {
		return pair.hashCode();
	}

	@Override
	public String toString() {
		return pair + " SPOT";
	}
}
