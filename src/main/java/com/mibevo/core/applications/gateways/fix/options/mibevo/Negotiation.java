package com.mibevo.core.applications.gateways.fix.options.mibevo;

/**
 * One negotiation with a provider over an option order: the structure of the order that it
 * prices, whose index the messages carry in their ids.
 */
public class Negotiation {

	private final int orderIndex;

	public Negotiation(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getOrderIndex() {
		return orderIndex;
	}
}
