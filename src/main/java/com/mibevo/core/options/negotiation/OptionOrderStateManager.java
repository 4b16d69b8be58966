package com.mibevo.core.options.negotiation;

/**
 * The negotiation of option orders, which may let the client execute on a quote that its dealer
 * has withdrawn.
 */
public abstract class OptionOrderStateManager extends OrderStateManager {

	private boolean allowAcceptOfWithdrawnQuote;

	public boolean isAllowAcceptOfWithdrawnQuote() {
		return allowAcceptOfWithdrawnQuote;
	}

	public void setAllowAcceptOfWithdrawnQuote(boolean allowAcceptOfWithdrawnQuote) {
		this.allowAcceptOfWithdrawnQuote = allowAcceptOfWithdrawnQuote;
	}
}
