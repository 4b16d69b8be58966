package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Entitlements of admin groups and users, keyed by admin id; message 21151.
 */
public class Entitlements extends KeyedRefDataBase {

	private static Entitlements instanceobj;

	private Entitlements() {
		super("Entitlements", 21151);
	}

	public static Entitlements instance() {
		if (instanceobj == null)
			instanceobj = new Entitlements();
		return instanceobj;
	}
}
