/*
 * Holds the provider branch table as one shared KeyedRefDataBase, which supplies all decoding,
 * encoding and storage for message type 21042.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The branches of providers, keyed provider:branch; message 21042.
 */
public class ProviderBranches extends KeyedRefDataBase {

	private static ProviderBranches instanceobj;

	private ProviderBranches() {
		super("ProviderBranches", 21042);
	}

	public static ProviderBranches instance() {
		if (instanceobj == null)
			instanceobj = new ProviderBranches();
		return instanceobj;
	}
}
