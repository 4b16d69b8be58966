package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The accounts that providers know, keyed provider:account; message 21044.
 */
public class ProvidersAccounts extends KeyedRefDataBase {

	private static ProvidersAccounts instanceobj;

	private ProvidersAccounts() {
		super("ProvidersAccounts", 21044);
	}

	public static ProvidersAccounts instance() {
		if (instanceobj == null)
			instanceobj = new ProvidersAccounts();
		return instanceobj;
	}
}
