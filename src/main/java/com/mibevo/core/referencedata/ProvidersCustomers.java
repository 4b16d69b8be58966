package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The customers that providers know, keyed provider:customer, with the provider's name for the
 * customer (5901) and mnemonic (5902); message 21078.
 */
public class ProvidersCustomers extends KeyedRefDataBase {

	private static ProvidersCustomers instanceobj;

	private ProvidersCustomers() {
		super("ProvidersCustomers", 21078);
	}

	public static ProvidersCustomers instance() {
		if (instanceobj == null)
			instanceobj = new ProvidersCustomers();
		return instanceobj;
	}
}
