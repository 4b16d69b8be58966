package com.mibevo.core.options.market;

import com.mibevo.core.util.Objects;

/**
 * A request for the indicative rates of an option currency pair, e.g. "EURUSD".
 */
public class OptionPairRateRequest {

	private final String ccyPair;

	public OptionPairRateRequest(String ccyPair) {
		this.ccyPair = ccyPair;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OptionPairRateRequest && Objects.equals(ccyPair, ((OptionPairRateRequest) o).ccyPair);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(ccyPair);
	}
}
