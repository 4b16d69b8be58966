package com.mibevo.core.options.market;

import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Objects;

/**
 * The indicative rates of an option currency pair: spot and volatility. Equal rates make an equal
 * response.
 */
public class OptionPairRateResponse {

	private final FXAPrice spot;
	private final FXAPrice volatility;

	public OptionPairRateResponse(FXAPrice spot, FXAPrice volatility) {
		this.spot = spot;
		this.volatility = volatility;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OptionPairRateResponse))
			return false;
		OptionPairRateResponse other = (OptionPairRateResponse) o;
		return Objects.equals(spot, other.spot) && Objects.equals(volatility, other.volatility);
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(spot) + Objects.hashCode(volatility);
	}
}
