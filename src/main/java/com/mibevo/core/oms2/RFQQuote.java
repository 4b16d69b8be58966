package com.mibevo.core.oms2;

/**
 * A provider's latest quote on each leg of an RFQ.
 */
public class RFQQuote {

	private final String provider;
	private final RFQLegQuote[] legs;

	public RFQQuote(String provider, int numLegs) {
		this.provider = provider;
		this.legs = new RFQLegQuote[numLegs];
	}

	public String getProvider() {
		return provider;
	}

	public void setLatestQuote(RFQLegQuote quote, int leg) {
		legs[leg] = quote;
	}

	public RFQLegQuote getLatestQuote(int leg) {
		return legs[leg];
	}
}
