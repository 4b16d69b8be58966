package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The accounts that providers know, keyed provider:account, with the provider's own name for
 * the account (5901); message 21044.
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
