package com.mibevo.core.options.negotiation;

/**
 * Where one dealer stands in a negotiation: its quote live (PENDING_CUSTOMER_RESPONSE) or
 * withdrawn, the steps of an execution, and its end.
 */
public enum NegotiationState {
	PENDING_CUSTOMER_RESPONSE,
	WITHDRAWN,
	PENDING_CALC_DETAILS,
	PENDING_DEALER_ACCEPT,
	PENDING_CUSTOMER_CONFIRM,
	EXECUTED,
	NOT_DONE
}
