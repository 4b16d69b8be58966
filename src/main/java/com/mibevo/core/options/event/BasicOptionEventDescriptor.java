package com.mibevo.core.options.event;

import com.mibevo.core.options.OptionOrderSide;
import com.mibevo.regulatory.enums.MTFTradeCapacity;
import com.mibevo.regulatory.enums.RegVenue;

/**
 * One row of an option event: the persisted trade, the participant it concerns and the MiFID
 * facts of the order. Values not known are null. An event type fills one instance for each of
 * its rows, so a visitor must copy what it keeps before release.
 */
public class BasicOptionEventDescriptor {

	private OptionEventType type;
	private long optionTradeId;
	private Long participantId;
	private Integer providerQuoteNum;
	private OptionOrderSide orderSide;
	private RegVenue venue;

	void set(OptionEventType type, long optionTradeId, Long participantId, Integer providerQuoteNum,
			OptionOrderSide orderSide, RegVenue venue) {
		this.type = type;
		this.optionTradeId = optionTradeId;
		this.participantId = participantId;
		this.providerQuoteNum = providerQuoteNum;
		this.orderSide = orderSide;
		this.venue = venue;
	}

	public OptionEventType getType() {
		return type;
	}

	public long getOptionTradeId() {
		return optionTradeId;
	}

	/** The provider's participant id; null for an event of no provider. */
	public Long getParticipantId() {
		return participantId;
	}

	/** The provider's number among the event's providers, from 1. */
	public Integer getProviderQuoteNum() {
		return providerQuoteNum;
	}

	public OptionOrderSide getOrderSide() {
		return orderSide;
	}

	public RegVenue getVenue() {
		return venue;
	}

	/** Not carried by option orders: null. */
	public Boolean getNonPriceFormingTrade() {
		return null;
	}

	/** Not carried by option orders: null. */
	public MTFTradeCapacity getCustomerTradeCapacity() {
		return null;
	}

	/** Not carried by option orders: null. */
	public MTFTradeCapacity getProviderTradeCapacity() {
		return null;
	}

	/** Clears the descriptor for its next row. */
	public void release() {
		set(null, 0, null, null, null, null);
	}
}
