/*
 * Holds one leg as mutable state: ids, side, currency pair and dealt currency, value date,
 * quantities and prices as FXAPrice values, and lists of fills and allocations. Getters return the
 * fields themselves, lists included, so callers change the leg's own objects. addSpotRate folds
 * each fill's spot into a quantity-weighted spotRate, and clone copies prices and lists so a
 * snapshot is not moved by later in-place FXAPrice changes.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.LongArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One leg of an OMS order: buying or selling a quantity of the dealt currency (base or terms) for
 * a value date, its fills and its allocations. Quantities to come (cum and leaves) stay null
 * until the first fill.
 */
public class Leg implements Cloneable {

	private long coreId;
	private long orderId;
	private long ticketId;
	private Side legSide;
	private String baseCCY;
	private String termsCCY;
	private String legDealtCCY;
	private String legSymbol;
	private String tenor;
	private long valueDate;
	private String USI;
	private String UPI;
	private FXAPrice legQty;
	private FXAPrice cumQty;
	private FXAPrice leavesQty;
	private FXAPrice cumContraQty;
	private FXAPrice avgPrice;
	private FXAPrice allInRate;
	private FXAPrice forwardPoints;
	private FXAPrice spotRate;
	/**
	 * Stored beside spotRate; addSpotRate neither reads nor sets it.
	 */
	private boolean providerSpotRate;
	/**
	 * Never reassigned outside clone, so getExecutions and getAllocations do not return null.
	 */
	private List<Execution> executions = new ArrayList<>();
	private List<Allocation> allocations = new ArrayList<>();

	public long getCoreId() {
		return coreId;
	}

	public void setCoreId(long coreId) {
		this.coreId = coreId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getTicketId() {
		return ticketId;
	}

	public void setTicketId(long ticketId) {
		this.ticketId = ticketId;
	}

	public Side getLegSide() {
		return legSide;
	}

	public void setLegSide(Side legSide) {
		this.legSide = legSide;
	}

	public String getBaseCCY() {
		return baseCCY;
	}

	public void setBaseCCY(String baseCCY) {
		this.baseCCY = baseCCY;
	}

	public String getTermsCCY() {
		return termsCCY;
	}

	public void setTermsCCY(String termsCCY) {
		this.termsCCY = termsCCY;
	}

	public String getLegDealtCCY() {
		return legDealtCCY;
	}

	public void setLegDealtCCY(String legDealtCCY) {
		this.legDealtCCY = legDealtCCY;
	}

	public String getLegSymbol() {
		return legSymbol;
	}

	public void setLegSymbol(String legSymbol) {
		this.legSymbol = legSymbol;
	}

	public String getTenor() {
		return tenor;
	}

	public void setTenor(String tenor) {
		this.tenor = tenor;
	}

	public long getValueDate() {
		return valueDate;
	}

	public void setValueDate(long valueDate) {
		this.valueDate = valueDate;
	}

	public String getUSI() {
		return USI;
	}

	public void setUSI(String USI) {
		this.USI = USI;
	}

	public String getUPI() {
		return UPI;
	}

	public void setUPI(String UPI) {
		this.UPI = UPI;
	}

	public FXAPrice getLegQty() {
		return legQty;
	}

	public void setLegQty(FXAPrice legQty) {
		this.legQty = legQty;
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

	public FXAPrice getCumContraQty() {
		return cumContraQty;
	}

	public void setCumContraQty(FXAPrice cumContraQty) {
		this.cumContraQty = cumContraQty;
	}

	public FXAPrice getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(FXAPrice avgPrice) {
		this.avgPrice = avgPrice;
	}

	public FXAPrice getAllInRate() {
		return allInRate;
	}

	public void setAllInRate(FXAPrice allInRate) {
		this.allInRate = allInRate;
	}

	public FXAPrice getForwardPoints() {
		return forwardPoints;
	}

	public void setForwardPoints(FXAPrice forwardPoints) {
		this.forwardPoints = forwardPoints;
	}

	public FXAPrice getSpotRate() {
		return spotRate;
	}

	public void setSpotRate(FXAPrice spotRate) {
		this.spotRate = spotRate;
	}

	public boolean isProviderSpotRate() {
		return providerSpotRate;
	}

	public void setProviderSpotRate(boolean providerSpotRate) {
		this.providerSpotRate = providerSpotRate;
	}

	/** The currency of the pair that is not the dealt one. */
	public String getLegContraCCY() {
		// For EUR/USD, dealt EUR gives USD and dealt USD gives EUR; a dealt currency matching
		// neither also gives base.
		return Objects.equals(legDealtCCY, baseCCY) ? termsCCY : baseCCY;
	}

	/** Whether the taker ends up buying the base currency. */
	public boolean isTakerBuysBase() {
		// Buy with dealt EUR on EUR/USD gives true == true, so true; sell with dealt USD gives
		// false == false, also true. A null legSide throws NullPointerException.
		return legSide.isBuy() == Objects.equals(legDealtCCY, baseCCY);
	}

	/**
	 * Weighs spot into the leg's spot rate by quantity: with none yet it is spot, otherwise
	 * (rate x cumQty + spot x execQty) / (cumQty + execQty), at the rate's scale.
	 */
	public void addSpotRate(FXAPrice spot, FXAPrice execQty, FXAPrice cumQty) {
		// The first fill, or a call with no cumulative quantity, takes the spot object as is, by
		// reference.
		if (spotRate == null || cumQty == null) {
			spotRate = spot;
			return;
		}
		// Scales a clone so the current spotRate object is not changed in place. For rate 1.10 on
		// cum 100 and spot 1.20 on 50: (110 + 60) / 150 = 1.1333 at that scale.
		FXAPrice weighted = spotRate.clone().setScale(Math.max(spotRate.getScale(), spot.getScale()), 6).multiply(cumQty);
		weighted.add(FXAPrice.multiply(spot, execQty, weighted.getScale()));
		// Uses the cumQty argument, not this leg's field, and sums on a clone so the caller's
		// value is left as it was.
		spotRate = weighted.divide(cumQty.clone().add(execQty));
	}

	public List<Execution> getExecutions() {
		return executions;
	}

	public void addExecution(Execution execution) {
		executions.add(execution);
	}

	public LongArray getExecutionIDs() {
		LongArray ids = new LongArray();
		// Null entries are skipped; ids come out in list order.
		for (Execution e : executions)
			if (e != null)
				ids.add(e.getCoreId());
		return ids;
	}

	public List<Allocation> getAllocations() {
		return allocations;
	}

	public void addAllocation(Allocation allocation) {
		allocations.add(allocation);
	}

	/** @return null out of range */
	public Allocation getAllocation(int i) {
		// Index 2 of a two-allocation list returns null rather than throwing.
		return i >= 0 && i < allocations.size() ? allocations.get(i) : null;
	}

	public int numAllocations() {
		return allocations.size();
	}

	public LongArray getAllocationIds() {
		LongArray ids = new LongArray();
		// Unlike getExecutionIDs this skips no nulls, so a null entry throws NullPointerException.
		for (Allocation a : allocations)
			ids.add(a.getAllocDBId());
		return ids;
	}

	/** A copy with its own prices and lists; the fills and allocations in them are shared. */
	@Override
	public Leg clone() {
		try {
			Leg copy = (Leg) super.clone();
			// super.clone copies references, so each price is cloned; copy keeps null as null.
			copy.legQty = copy(legQty);
			copy.cumQty = copy(cumQty);
			copy.leavesQty = copy(leavesQty);
			copy.cumContraQty = copy(cumContraQty);
			copy.avgPrice = copy(avgPrice);
			copy.allInRate = copy(allInRate);
			copy.forwardPoints = copy(forwardPoints);
			copy.spotRate = copy(spotRate);
			// Fresh lists let either leg add or remove entries without the other seeing it.
			copy.executions = new ArrayList<>(executions);
			copy.allocations = new ArrayList<>(allocations);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while Leg implements Cloneable; wrapped unchecked so clone needs no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	private static FXAPrice copy(FXAPrice p) {
		return p == null ? null : p.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Leg))
			return false;
		Leg l = (Leg) o;
		// Leaves out cum quantities, prices, symbol, USI, UPI and the lists, so legs at different
		// fill states can be equal.
		return coreId == l.coreId && orderId == l.orderId && ticketId == l.ticketId && legSide == l.legSide
				&& valueDate == l.valueDate && Objects.equals(baseCCY, l.baseCCY) && Objects.equals(termsCCY, l.termsCCY)
				&& Objects.equals(legDealtCCY, l.legDealtCCY) && Objects.equals(legQty, l.legQty)
				&& Objects.equals(tenor, l.tenor);
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the equality fields, without ticketId or tenor, so equal legs share a
		// hash code.
		return Objects.hash(coreId, orderId, legSide, baseCCY, termsCCY, legDealtCCY, legQty, valueDate);
	}

	@Override
	public String toString() {
		return "Leg " + coreId + " " + legSide + " " + legQty + " " + legDealtCCY + " " + baseCCY + "/" + termsCCY
				+ " value " + valueDate + " cum " + cumQty + " leaves " + leavesQty + " avg " + avgPrice + " spot " + spotRate;
	}
}
