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
		FXAPrice base = premiumBase(spot);
		if (totalPremium == null || base == null)
			return;
		p.setPrice(totalPremium.clone().setScale(Math.max(p.getPrice().getScale(), 6), 6).divide(base));
	}

	/** The notional in the premium's currency; null without it, or without spot when needed. */
	private FXAPrice premiumBase(FXAPrice spot) {
		FXAPrice notional = option.getNotionalAmount();
		if (notional == null || !option.getCcy1().equals(option.getNotionalCcy()))
			return notional;
		return spot == null ? null : FXAPrice.multiply(notional, spot, 10);
	}

	/**
	 * Fills the side's price from its total premium, or its total premium (in cents) from its
	 * price, when it has only one of them.
	 * @return true when it filled one
	 */
	public boolean fillPriceOrPremium(PriceSide side) {
		OptionPrice p = getPrice(side);
		boolean hasPremium = p.getTotalPremium() != null && !p.getTotalPremium().isNaN();
		boolean hasPrice = p.getPrice() != null && !p.getPrice().isNaN() && !p.getPrice().isZero();
		FXAPrice base = premiumBase(p.getSpot());
		if (hasPremium == hasPrice || base == null)
			return false;
		if (hasPremium)
			setPremium(p, p.getTotalPremium(), p.getSpot());
		else
			p.setTotalPremium(FXAPrice.multiply(p.getPrice(), base, 2));
		return true;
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
