package com.mibevo.core.options;

import com.mibevo.core.util.FXAPrice;

/**
 * How a leg's price is quoted to and by providers: the option price (a fraction of the notional)
 * in percent or in pips.
 */
public enum OptionPriceCalculationFormat {
	PERCENT(2),
	PIPS(4);

	private final int exponent;

	OptionPriceCalculationFormat(int exponent) {
		this.exponent = exponent;
	}

	/** The price in this format, as a new price. */
	public FXAPrice format(FXAPrice price) {
		return price.clone().multiply(new FXAPrice(1, (short) -exponent));
	}

	/** The price given in this format, as a fraction of the notional. */
	public FXAPrice parse(FXAPrice quoted) {
		FXAPrice price = quoted.clone();
		return price.setScale(price.getScale() + exponent, 6).divide(new FXAPrice(1, (short) -exponent));
	}
}
