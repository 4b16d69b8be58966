/*
 * Holds one fill as mutable state: quantities, prices and rates as FXAPrice values, commission and
 * settlement details, a market, two times and an indicative flag with a quote. Every field has a
 * plain getter and setter with no validation, so object fields read null and primitives zero until
 * set. setAvgRate writes the same field as setAvgPx, so whichever runs last wins.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.util.FXAPrice;

/**
 * A fill of an order leg, as the gateways read it from a bank and the OMS settles it.
 */
public class Execution {

	/**
	 * The fill's own id and the id of its leg; nothing in this class checks legId against any Leg.
	 */
	private long coreId;
	private long legId;
	private FXAPrice lastQty;
	private FXAPrice lastPx;
	private FXAPrice lastSpotRate;
	private FXAPrice avgSpotRate;
	private FXAPrice avgPx;
	private FXAPrice spotRate;
	/**
	 * Its accessors keep this spelling, getFowardPoints and setFowardPoints.
	 */
	private FXAPrice fowardPoints;
	private FXAPrice cumQty;
	private FXAPrice leavesQty;
	private FXAPrice contraTradeAmount;
	private FXAPrice cumulativeContraQty;
	private FXAPrice commissionAmount;
	private String commissionCurrency;
	/**
	 * A byte code whose values this class gives no meaning to.
	 */
	private byte commType;
	private String settlementCurrency;
	private String lastMkt;
	/**
	 * Set apart from indicativeQuote; nothing here keeps the flag and the quote in step, and
	 * toString shows only the flag.
	 */
	private boolean indicative;
	private Quote indicativeQuote;
	/**
	 * Both are longs whose unit this class does not fix; they are stored as given.
	 */
	private long transactTime;
	private long tradeDate;

	public long getCoreId() {
		return coreId;
	}

	public void setCoreId(long coreId) {
		this.coreId = coreId;
	}

	public long getLegId() {
		return legId;
	}

	public void setLegId(long legId) {
		this.legId = legId;
	}

	public FXAPrice getLastQty() {
		return lastQty;
	}

	public void setLastQty(FXAPrice lastQty) {
		this.lastQty = lastQty;
	}

	public FXAPrice getLastPx() {
		return lastPx;
	}

	public void setLastPx(FXAPrice lastPx) {
		this.lastPx = lastPx;
	}

	public FXAPrice getLastSpotRate() {
		return lastSpotRate;
	}

	public void setLastSpotRate(FXAPrice lastSpotRate) {
		this.lastSpotRate = lastSpotRate;
	}

	public FXAPrice getAvgSpotRate() {
		return avgSpotRate;
	}

	public void setAvgSpotRate(FXAPrice avgSpotRate) {
		this.avgSpotRate = avgSpotRate;
	}

	public FXAPrice getAvgPx() {
		return avgPx;
	}

	public void setAvgPx(FXAPrice avgPx) {
		this.avgPx = avgPx;
	}

	public FXAPrice getSpotRate() {
		return spotRate;
	}

	public void setSpotRate(FXAPrice spotRate) {
		this.spotRate = spotRate;
	}

	public FXAPrice getFowardPoints() {
		return fowardPoints;
	}

	public void setFowardPoints(FXAPrice fowardPoints) {
		this.fowardPoints = fowardPoints;
	}

	public FXAPrice getCumQty() {
		return cumQty;
	}

	public void setCumQty(FXAPrice cumQty) {
		this.cumQty = cumQty;
	}

	public FXAPrice getLeavesQty() {
		return leavesQty;
	}

	public void setLeavesQty(FXAPrice leavesQty) {
		this.leavesQty = leavesQty;
	}

	public FXAPrice getContraTradeAmount() {
		return contraTradeAmount;
	}

	public void setContraTradeAmount(FXAPrice contraTradeAmount) {
		this.contraTradeAmount = contraTradeAmount;
	}

	public FXAPrice getCumulativeContraQty() {
		return cumulativeContraQty;
	}

	public void setCumulativeContraQty(FXAPrice cumulativeContraQty) {
		this.cumulativeContraQty = cumulativeContraQty;
	}

	public FXAPrice getCommissionAmount() {
		return commissionAmount;
	}

	public void setCommissionAmount(FXAPrice commissionAmount) {
		this.commissionAmount = commissionAmount;
	}

	public String getCommissionCurrency() {
		return commissionCurrency;
	}

	public void setCommissionCurrency(String commissionCurrency) {
		this.commissionCurrency = commissionCurrency;
	}

	public byte getCommType() {
		return commType;
	}

	public void setCommType(byte commType) {
		this.commType = commType;
	}

	public String getSettlementCurrency() {
		return settlementCurrency;
	}

	public void setSettlementCurrency(String settlementCurrency) {
		this.settlementCurrency = settlementCurrency;
	}

	public String getLastMkt() {
		return lastMkt;
	}

	public void setLastMkt(String lastMkt) {
		this.lastMkt = lastMkt;
	}

	public boolean isIndicative() {
		return indicative;
	}

	public void setIndicative(boolean indicative) {
		this.indicative = indicative;
	}

	public Quote getIndicativeQuote() {
		return indicativeQuote;
	}

	public void setIndicativeQuote(Quote indicativeQuote) {
		this.indicativeQuote = indicativeQuote;
	}

	public long getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(long transactTime) {
		this.transactTime = transactTime;
	}

	public long getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(long tradeDate) {
		this.tradeDate = tradeDate;
	}

	/** The average rate: the average price. */
	public void setAvgRate(FXAPrice avgRate) {
		// No field of its own: getAvgPx returns the value from whichever of setAvgRate and
		// setAvgPx was called last.
		this.avgPx = avgRate;
	}

	@Override
	public String toString() {
		// Shows ids, last quantity at last price, cum and leaves; unset values print as null, and
		// the word indicative is added only when the flag is true.
		return "Execution " + coreId + " leg " + legId + " " + lastQty + " @ " + lastPx + " cum " + cumQty + " leaves "
				+ leavesQty + (indicative ? " indicative" : "");
	}
}
