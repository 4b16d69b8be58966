package com.mibevo.core.options;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.util.FXAPrice;

import java.util.ArrayList;
import java.util.List;

/**
 * An FX trade between two currencies: a hedge, or the base of an option leg. Its side is the
 * taker's (ASK: the taker buys the notional currency), its rate is ccy2 per ccy1, and its
 * allocations split it over accounts.
 */
public class BaseTrade {

	private String ccy1;
	private String ccy2;
	private PriceSide side;
	private String notionalCcy;
	private FXAPrice notionalAmount;
	private FXAPrice counterAmount;
	private FXAPrice rate;
	private DiscreteDate valueDate = new DiscreteDate();
	private MakerTaker reportingParty;
	private final List<Allocation> allocations = new ArrayList<>();

	public BaseTrade(String ccy1, String ccy2) {
		this.ccy1 = ccy1;
		this.ccy2 = ccy2;
		this.notionalCcy = ccy1;
	}

	public String getCcy1() {
		return ccy1;
	}

	public String getCcy2() {
		return ccy2;
	}

	public PriceSide getSide() {
		return side;
	}

	public void setSide(PriceSide side) {
		this.side = side;
	}

	public String getNotionalCcy() {
		return notionalCcy;
	}

	public void setNotionalCcy(String notionalCcy) {
		this.notionalCcy = notionalCcy;
	}

	public FXAPrice getNotionalAmount() {
		return notionalAmount;
	}

	public void setNotionalAmount(FXAPrice notionalAmount) {
		this.notionalAmount = notionalAmount;
	}

	/** ccy2 per ccy1: the strike of an option, the rate of a hedge. */
	public FXAPrice getRate() {
		return rate;
	}

	public void setRate(FXAPrice rate) {
		this.rate = rate;
	}

	public DiscreteDate getValueDate() {
		return valueDate;
	}

	public void setValueDate(DiscreteDate valueDate) {
		this.valueDate = valueDate;
	}

	/** The currency of the pair that is not the notional's. */
	public String getCounterCcy() {
		return ccy1.equals(notionalCcy) ? ccy2 : ccy1;
	}

	/** The notional in the counter currency at the rate, at the notional's scale; null without both. */
	public FXAPrice calculateCounterAmount() {
		if (notionalAmount == null || rate == null)
			return null;
		return ccy1.equals(notionalCcy) ? notionalAmount.clone().multiply(rate) : notionalAmount.clone().divide(rate);
	}

	/** The counter amount as booked; null until set. */
	public FXAPrice getCounterAmount() {
		return counterAmount;
	}

	public void setCounterAmount(FXAPrice counterAmount) {
		this.counterAmount = counterAmount;
	}

	/**
	 * Turns the trade round to the pair given the other way: the currencies swap, the rate is
	 * inverted and the side, being on ccy1, flips, for the trade and its allocations.
	 */
	public void invertPair() {
		swapCcys();
		rate = inverse(rate);
		side = side == null ? null : side.getFlip();
		for (Allocation a : allocations)
			a.setTradeSide(a.getTradeSide() == null ? null : a.getTradeSide().getFlip());
	}

	protected void swapCcys() {
		String ccy = ccy1;
		ccy1 = ccy2;
		ccy2 = ccy;
	}

	/** 1 / rate, to at least 6 decimals; null or zero stays. */
	public static FXAPrice inverse(FXAPrice rate) {
		return rate == null || rate.isNaN() || rate.isZero() ? rate
				: new FXAPrice(1, (short) 0).setScale(Math.max(rate.getScale(), 6), 6).divide(rate);
	}

	public MakerTaker getReportingParty() {
		return reportingParty;
	}

	public void setReportingParty(MakerTaker reportingParty) {
		this.reportingParty = reportingParty;
	}

	/** A new allocation on the trade's side, not yet added. */
	public Allocation createAllocation() {
		Allocation a = new Allocation();
		a.setTradeSide(side);
		return a;
	}

	public void addAllocation(Allocation allocation) {
		allocations.add(allocation);
	}

	public void clearAllocations() {
		allocations.clear();
	}

	public List<Allocation> getAllocations() {
		return allocations;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + ccy1 + ccy2 + " " + side + " " + notionalAmount + " " + notionalCcy
				+ " @ " + rate + " value " + valueDate + " allocations " + allocations;
	}

	/**
	 * A share of a trade booked to an account, on a side relative to ccy1.
	 */
	public static class Allocation {
		private String account;
		private PriceSide tradeSide;
		private FXAPrice amount;
		private String lei;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public PriceSide getTradeSide() {
			return tradeSide;
		}

		public void setTradeSide(PriceSide tradeSide) {
			this.tradeSide = tradeSide;
		}

		public FXAPrice getAmount() {
			return amount;
		}

		public void setAmount(FXAPrice amount) {
			this.amount = amount;
		}

		/** The legal entity identifier of the account's owner. */
		public String getLEI() {
			return lei;
		}

		public void setLEI(String lei) {
			this.lei = lei;
		}

		@Override
		public String toString() {
			return account + " " + tradeSide + " " + amount;
		}
	}
}
