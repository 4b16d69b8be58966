package com.mibevo.core.oms2.pta;

import com.mibevo.core.oms2.types.DealType;

/**
 * An order of a deal done elsewhere, for post-trade allocation (PTA): its own GTMS id, the deal's
 * type, the provider it was done with, who sent it and where it goes ("...@provider").
 */
public class PTAOrder {

	private final long gtmsId;
	private final DealType dealType;
	private final String provider;
	private final String senderId;
	private final String destination;

	public PTAOrder(long gtmsId, DealType dealType, String provider, String senderId, String destination) {
		this.gtmsId = gtmsId;
		this.dealType = dealType;
		this.provider = provider;
		this.senderId = senderId;
		this.destination = destination;
	}

	public long getGtmsId() {
		return gtmsId;
	}

	public DealType getDealType() {
		return dealType;
	}

	public String getProvider() {
		return provider;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getDestination() {
		return destination;
	}
}
