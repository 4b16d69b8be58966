package com.mibevo.core.oms2;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.oms2.types.BaseOrderType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request for quotes, with each asked provider's latest quote and the indicative one.
 */
public class RFQOrder extends BaseOrder {

	private RFQQuote indicativeQuote;
	private final Map<String, RFQQuote> providers = new LinkedHashMap<>();

	public RFQOrder() {
		super(BaseOrderType.RFQ);
	}

	public RFQOrder(RFQOrder that) {
		super(that);
		indicativeQuote = that.indicativeQuote;
		providers.putAll(that.providers);
	}

	@Override
	public RFQOrder clone() {
		return new RFQOrder(this);
	}

	@Override
	public RFQOrder getRFQOrder() {
		return this;
	}

	public RFQQuote getIndicativeQuote() {
		return indicativeQuote;
	}

	public void setIndicativeQuote(RFQQuote indicativeQuote) {
		this.indicativeQuote = indicativeQuote;
	}

	public void addProvider(String provider, RFQQuote quote) {
		providers.put(provider, quote);
	}

	/** The provider's quote, or null when it was not asked. */
	public RFQQuote getProviderRFQ(String provider) {
		return providers.get(provider);
	}

	/** Writes the order's ids and its extra fields. */
	@Override
	public boolean buildMessage(MessageBuilder builder, Ticket ticket, long nettedGtmsId) {
		buildExtraFieldsMessage(builder);
		builder.put((short) 4000, nettedGtmsId > 0 ? nettedGtmsId : getGtmsId());
		return true;
	}
}
