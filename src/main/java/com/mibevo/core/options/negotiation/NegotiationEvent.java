package com.mibevo.core.options.negotiation;

/**
 * What a participant of an option negotiation does or is told: the client's request for quotes,
 * the dealers' quotes, the client's execute request, the calc-details round trip, the dealer's
 * accept or reject, the client's confirm, and the end notices. EVENT_REJECT answers an event that
 * was not valid in the negotiation's state.
 */
public enum NegotiationEvent {
	CUSTOMER_QUOTE_REQUEST,
	DEALER_QUOTE,
	DEALER_QUOTE_WITHDRAW,
	CUSTOMER_TRADE_EXECUTE_REQUEST,
	CUSTOMER_TRADE_EXECUTE,
	DEALER_TRADE_ACCEPT,
	DEALER_TRADE_ACCEPT_OVERRIDE,
	DEALER_TRADE_REJECT,
	CALC_DETAILS_REQUEST,
	CALC_DETAILS_RESPONSE,
	CALC_DETAILS_REJECT,
	CUSTOMER_TRADE_CONFIRM_REQUEST,
	CUSTOMER_TRADE_CONFIRM,
	CUSTOMER_TRADE_CONFIRM_REJ,
	TRADE_INFORMATION_DONE,
	TRADE_INFORMATION_NOT_DONE,
	EVENT_REJECT
}
