package com.mibevo.core.search;

/**
 * A search that cannot be turned into a query: an unsupported criterion, operator or request.
 */
public class TradeSearchException extends RuntimeException {

	public TradeSearchException(String message) {
		super(message);
	}
}
