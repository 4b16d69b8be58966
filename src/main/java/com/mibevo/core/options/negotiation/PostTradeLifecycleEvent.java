package com.mibevo.core.options.negotiation;

/**
 * The messages of a post-trade lifecycle event: the request, and the router's answer naming where
 * it goes.
 */
public enum PostTradeLifecycleEvent {
	REQUEST,
	ROUTING_RESPONSE
}
