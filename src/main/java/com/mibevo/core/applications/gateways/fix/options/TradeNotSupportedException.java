package com.mibevo.core.applications.gateways.fix.options;

/**
 * A trade that the provider's messages cannot carry.
 */
public class TradeNotSupportedException extends Exception {

	public TradeNotSupportedException(String message) {
		super(message);
	}
}
