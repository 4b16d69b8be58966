package com.mibevo.core.oms2.util;

import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.referencedata.Accounts;

/**
 * Unique swap identifiers: the namespace, then the trade's id, two digits for the leg and, for an
 * allocation's USI, two for the allocation level and two for the deal; and a requirement's LEI.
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

	/**
	 * Gives a requirement without an LEI its account's, as the order message to the blotter reads
	 * it from the ticket's requirement.
	 */
	public static void setAcctLeiValueForBlotter(Requirement req) {
		Accounts.AccountObj account = req.getAccount() == null ? null : Accounts.instance().get(req.getAccount());
		if (req.getCustomerLei() == null && account != null)
			req.setCustomerLei(account.getLEI());
	}
}
