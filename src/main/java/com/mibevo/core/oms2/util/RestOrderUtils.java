package com.mibevo.core.oms2.util;

import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;

/**
 * The regulatory identifiers of an order's legs and requirements: a leg's product (UPI) and the
 * swap identifiers (USI) made from the order's GTMS id.
 */
public class RestOrderUtils {

	/** A deliverable leg is spot up to the order's spot date, else forward; otherwise an NDF. */
	public static void setLegUPI(BaseOrder order, Leg leg, boolean isDeliverable) {
		if (!isDeliverable)
			leg.setUPI("ForeignExchange:NDF");
		else
			leg.setUPI(leg.getValueDate() > order.getSpotDate() ? "ForeignExchange:Forward" : "ForeignExchange:Spot");
	}

	public static void setLegUSI(BaseOrder order, Leg leg, int legNum, String namespace) {
		leg.setUSI(BaseOrderUtils.createUSI(order.getGtmsId(), namespace, legNum));
	}

	/** The requirement's number is its allocation level, in a deal of its own (0). */
	public static void setReqUSI(BaseOrder order, Requirement req, int legNum, int reqNum, String namespace) {
		req.setUSI(BaseOrderUtils.formatReqUSI(namespace, order.getGtmsId(), legNum, reqNum, 0));
	}
}
