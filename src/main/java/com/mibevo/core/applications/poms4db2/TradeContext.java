package com.mibevo.core.applications.poms4db2;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of orders to write, by core id: those whose trades are written, those whose fills are
 * written, and those set aside for want of a GTMS id.
 */
public class TradeContext {

	private final List<Long> batchedOrders = new ArrayList<>();
	private final List<Long> batchedExecOrders = new ArrayList<>();
	private final List<Long> batchedOrdersWithoutGTMSIDs = new ArrayList<>();

	public List<Long> getBatchedOrders() {
		return batchedOrders;
	}

	public List<Long> getBatchedExecOrders() {
		return batchedExecOrders;
	}

	public List<Long> getBatchedOrdersWithoutGTMSIDs() {
		return batchedOrdersWithoutGTMSIDs;
	}
}
