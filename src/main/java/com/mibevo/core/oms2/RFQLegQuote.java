/*
 * Holds one provider's two-sided price for a leg as a mutable bean: spot rate, forward points and
 * all-in rate each come as a bid and an ask, next to a mid rate and a difference amount with its
 * currency. RFQQuote keeps one of these per leg index, and setLatestQuote replaces it whole.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.util.FXAPrice;

/**
 * A provider's latest bid and ask on one leg of an RFQ.
 */
public class RFQLegQuote {

	/**
	 * Fields start null and keep whatever the setters receive, and no check keeps a bid at or
	 * below its ask.
	 */
	private FXAPrice bidSpotRate;
	private FXAPrice askSpotRate;
	private FXAPrice bidFwdPoints;
	private FXAPrice askFwdPoints;
	private FXAPrice bidAllInRate;
	private FXAPrice askAllInRate;
	private FXAPrice diffAmount;
	/**
	 * Stored as given, not worked out from the bid and ask, so changing either of them leaves this
	 * value as it was.
	 */
	private FXAPrice midRate;
	private String diffCurrency;

	public FXAPrice getBidSpotRate() {
		return bidSpotRate;
	}

	public void setBidSpotRate(FXAPrice bidSpotRate) {
		this.bidSpotRate = bidSpotRate;
	}

	public FXAPrice getAskSpotRate() {
		return askSpotRate;
	}

	public void setAskSpotRate(FXAPrice askSpotRate) {
		this.askSpotRate = askSpotRate;
	}

	public FXAPrice getBidFwdPoints() {
		return bidFwdPoints;
	}

	public void setBidFwdPoints(FXAPrice bidFwdPoints) {
		this.bidFwdPoints = bidFwdPoints;
	}

	public FXAPrice getAskFwdPoints() {
		return askFwdPoints;
	}

	public void setAskFwdPoints(FXAPrice askFwdPoints) {
		this.askFwdPoints = askFwdPoints;
	}

	public FXAPrice getBidAllInRate() {
		return bidAllInRate;
	}

	public void setBidAllInRate(FXAPrice bidAllInRate) {
		this.bidAllInRate = bidAllInRate;
	}

	public FXAPrice getAskAllInRate() {
		return askAllInRate;
	}

	public void setAskAllInRate(FXAPrice askAllInRate) {
		this.askAllInRate = askAllInRate;
	}

	public FXAPrice getDiffAmount() {
		return diffAmount;
	}

	public void setDiffAmount(FXAPrice diffAmount) {
		this.diffAmount = diffAmount;
	}

	public FXAPrice getMidRate() {
		return midRate;
	}

	public void setMidRate(FXAPrice midRate) {
		this.midRate = midRate;
	}

	public String getDiffCurrency() {
		return diffCurrency;
	}

	public void setDiffCurrency(String diffCurrency) {
		this.diffCurrency = diffCurrency;
	}


}
