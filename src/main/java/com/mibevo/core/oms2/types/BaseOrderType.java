package com.mibevo.core.oms2.types;

/**
 * The kind of an OMS order: resting (an order to work) or a request for quotes.
 */
public enum BaseOrderType {
	RESTING,
	RFQ;

	public String getName() {
		return name();
	}
}
