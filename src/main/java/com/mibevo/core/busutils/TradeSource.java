package com.mibevo.core.busutils;

/**
 * Where a trade request comes from: a client screen or API, or a call-out by the provider's desk.
 */
public enum TradeSource {
	CLIENT,
	API,
	CALLOUT
}
