package com.mibevo.core.options;

/**
 * One option leg: a call or put on ccy1 against ccy2, struck at the rate, expiring at the cut on
 * the expiry date and delivered on the delivery date.
 */
public class OptionTrade extends BaseTrade {

	private boolean call = true;
	private Contract contract = Contract.EUROPEAN;
	private OptionStrikeType strikeType = OptionStrikeType.VALUE;
	private OptionStrikeType requestedStrikeType;
	private String cut;
	private DiscreteDate expiry = new DiscreteDate();
	private DiscreteDate delivery = new DiscreteDate();
	private SettlementType settlementType = SettlementType.DELIVERY;

	public OptionTrade(String ccy1, String ccy2) {
		super(ccy1, ccy2);
	}

	public boolean isCall() {
		return call;
	}

	public void setCall(boolean call) {
		this.call = call;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public OptionStrikeType getStrikeType() {
		return strikeType;
	}

	public void setStrikeType(OptionStrikeType strikeType) {
		this.strikeType = strikeType;
	}

	/** The strike type the client asked in; the strike type when it asked none. */
	public OptionStrikeType getRequestedStrikeType() {
		return requestedStrikeType != null ? requestedStrikeType : strikeType;
	}

	public void setRequestedStrikeType(OptionStrikeType requestedStrikeType) {
		this.requestedStrikeType = requestedStrikeType;
	}

	/** The expiry cut's short name (NY10...). */
	public String getCut() {
		return cut;
	}

	public void setCut(String cut) {
		this.cut = cut;
	}

	public DiscreteDate getExpiry() {
		return expiry;
	}

	public void setExpiry(DiscreteDate expiry) {
		this.expiry = expiry;
	}

	public DiscreteDate getDelivery() {
		return delivery;
	}

	public void setDelivery(DiscreteDate delivery) {
		this.delivery = delivery;
	}

	public SettlementType getSettlementType() {
		return settlementType;
	}

	public void setSettlementType(SettlementType settlementType) {
		this.settlementType = settlementType;
	}

	/**
	 * The same option on the pair the other way round: a call on ccy1 is a put on ccy2, and a
	 * strike given as a rate is inverted. The side is the option's, so it and its allocations'
	 * stay.
	 */
	@Override
	public void invertPair() {
		swapCcys();
		if (strikeType == OptionStrikeType.VALUE)
			setRate(inverse(getRate()));
		call = !call;
	}

	@Override
	public OptionAllocation createAllocation() {
		OptionAllocation a = new OptionAllocation();
		a.setTradeSide(getSide());
		return a;
	}

	/** Makes the allocation the leg's only one. */
	public void setOptionAllocation(OptionAllocation allocation) {
		clearAllocations();
		addAllocation(allocation);
	}

	public void addOptionAllocation(OptionAllocation allocation) {
		addAllocation(allocation);
	}

	@Override
	public String toString() {
		return super.toString() + (call ? " call " : " put ") + contract + " " + strikeType + " cut " + cut
				+ " expiry " + expiry + " delivery " + delivery + " " + settlementType;
	}

	/** An allocation of an option leg. */
	public static class OptionAllocation extends BaseTrade.Allocation {
	}
}
