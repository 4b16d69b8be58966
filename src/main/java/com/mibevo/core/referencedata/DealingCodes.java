package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Dealing codes, keyed by code; message 21052.
 */
public class DealingCodes extends KeyedRefDataBase {

	private static DealingCodes instanceobj;

	private DealingCodes() {
		super("DealingCodes", 21052);
	}

	public static DealingCodes instance() {
		if (instanceobj == null)
			instanceobj = new DealingCodes();
		return instanceobj;
	}
}
