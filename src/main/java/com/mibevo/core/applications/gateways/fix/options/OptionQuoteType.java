package com.mibevo.core.applications.gateways.fix.options;

/**
 * The kind of quote asked of a provider, with its FIX QuoteType (537).
 */
public enum OptionQuoteType {
	INDICATIVE(0),
	TRADEABLE(1);

	private final int fixValue;

	OptionQuoteType(int fixValue) {
		this.fixValue = fixValue;
	}

	public int getFixValue() {
		return fixValue;
	}
}
