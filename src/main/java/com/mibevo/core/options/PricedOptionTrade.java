package com.mibevo.core.options;

import com.mibevo.core.util.FXAPrice;

/**
 * An option leg with its bid and ask prices.
 */
public class PricedOptionTrade {

	private final OptionTrade option;
	private final OptionPrice ask = new OptionPrice();
	private final OptionPrice bid = new OptionPrice();

	public PricedOptionTrade(OptionTrade option) {
		this.option = option;
	}

	public OptionTrade getOption() {
		return option;
	}

	public OptionPrice getPrice(PriceSide side) {
		return side == PriceSide.BID ? bid : ask;
	}

	public FXAPrice getTotalPremium(PriceSide side) {
		return getPrice(side).getTotalPremium();
	}

	/** Sets the ask's total premium and spot, and its price from them. */
	public void setAskPremium(FXAPrice totalPremium, FXAPrice spot) {
		setPremium(ask, totalPremium, spot);
	}

	public void setBidPremium(FXAPrice totalPremium, FXAPrice spot) {
		setPremium(bid, totalPremium, spot);
	}

	/**
	 * price = premium / notional, the notional first turned into the counter currency at spot when
	 * it is in ccy1; at the price's scale.
	 */
	private void setPremium(OptionPrice p, FXAPrice totalPremium, FXAPrice spot) {
		p.setTotalPremium(totalPremium);
		p.setSpot(spot);
		FXAPrice notional = option.getNotionalAmount();
		if (totalPremium == null || notional == null || spot == null)
			return;
		FXAPrice base = option.getCcy1().equals(option.getNotionalCcy()) ? FXAPrice.multiply(notional, spot, 10) : notional;
		p.setPrice(totalPremium.clone().setScale(Math.max(p.getPrice().getScale(), 6), 6).divide(base));
	}

	/** The side's total premium from its price and spot, the inverse of setting the premium; at the notional's scale. */
	void calculateTotalPremium(PriceSide side) {
		OptionPrice p = getPrice(side);
		FXAPrice notional = option.getNotionalAmount(), spot = p.getSpot();
		if (notional == null || spot == null)
			return;
		FXAPrice base = option.getCcy1().equals(option.getNotionalCcy()) ? FXAPrice.multiply(notional, spot, 10) : notional;
		p.setTotalPremium(FXAPrice.multiply(p.getPrice(), base, notional.getScale()));
	}

	void copyPricesFrom(PricedOptionTrade other, PriceSide side) {
		if (side != PriceSide.BID)
			ask.copyFrom(other.ask);
		if (side != PriceSide.ASK)
			bid.copyFrom(other.bid);
	}

	@Override
	public String toString() {
		return option + " ask " + ask + " bid " + bid;
	}
}
