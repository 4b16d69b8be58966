package com.mibevo.core.oms2.util;

/**
 * Unique swap identifiers: the namespace, then the trade's id, two digits for the leg and, for an
 * allocation's USI, two for the allocation level and two for the deal.
 */
public class BaseOrderUtils {

	/** @return null without a namespace */
	public static String createUSI(long gtmsId, String namespace, int leg) {
		return namespace == null ? null : namespace + gtmsId + String.format("%02d", leg);
	}

	public static String formatReqUSI(String namespace, long gtmsId, int leg, int allocLevel, int dealId) {
		String usi = createUSI(gtmsId, namespace, leg);
		return usi == null ? null : usi + String.format("%02d%02d", allocLevel, dealId);
	}
}
