package com.mibevo.core.oms2.pta;

import com.mibevo.core.oms2.types.DealType;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The PTA orders read, by GTMS id, and the current deal: the one of the last order read.
 */
public class PTAOrderManager {

	private final LinkedHashMap<Long, PTAOrder> orders = new LinkedHashMap<>();
	private DealType dealType = DealType.OPTION;
	private long gtmsid;

	/** The current deal's type; OPTION before the first, as the factory reads option deals. */
	public DealType getDealType() {
		return dealType;
	}

	/** The current deal's GTMS id; 0 before the first. */
	public long getGtmsid() {
		return gtmsid;
	}

	/** @return the order of the GTMS id, null for none */
	public PTAOrder retrieveOrder(long gtmsid) {
		return orders.get(gtmsid);
	}

	/**
	 * Makes the order's deal the current one and, when keep, holds the order under its GTMS id,
	 * dropping the oldest orders past max (0 for no limit).
	 */
	public void addOrder(PTAOrder order, boolean keep, int max) {
		dealType = order.getDealType();
		gtmsid = order.getGtmsId();
		if (!keep)
			return;
		orders.put(gtmsid, order);
		for (Iterator<Long> i = orders.keySet().iterator(); max > 0 && orders.size() > max;) {
			i.next();
			i.remove();
		}
	}

	public void clear() {
		orders.clear();
		dealType = DealType.OPTION;
		gtmsid = 0;
	}
}
