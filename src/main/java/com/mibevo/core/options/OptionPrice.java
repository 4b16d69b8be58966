package com.mibevo.core.options;

import com.mibevo.core.util.FXAPrice;

/**
 * One side's price of an option leg: the price (the premium as a fraction of the notional, in
 * notional currency terms), the spot it was priced at, the total premium (in the counter
 * currency) and the strike that was solved for, if any.
 */
public class OptionPrice {

	private FXAPrice price = new FXAPrice();
	private FXAPrice spot;
	private FXAPrice totalPremium;
	private FXAPrice strike;

	public FXAPrice getPrice() {
		return price;
	}

	public void setPrice(FXAPrice price) {
		this.price = price;
	}

	public FXAPrice getSpot() {
		return spot;
	}

	public void setSpot(FXAPrice spot) {
		this.spot = spot;
	}

	public FXAPrice getTotalPremium() {
		return totalPremium;
	}

	public void setTotalPremium(FXAPrice totalPremium) {
		this.totalPremium = totalPremium;
	}

	public FXAPrice getStrike() {
		return strike;
	}

	public void setStrike(FXAPrice strike) {
		this.strike = strike;
	}

	void copyFrom(OptionPrice other) {
		price = other.price == null ? null : other.price.clone();
		spot = other.spot == null ? null : other.spot.clone();
		totalPremium = other.totalPremium == null ? null : other.totalPremium.clone();
		strike = other.strike == null ? null : other.strike.clone();
	}

	@Override
	public String toString() {
		return price + " spot " + spot + " premium " + totalPremium + (strike == null ? "" : " strike " + strike);
	}
}
