/*
 * Keeps currency pair rows, read from messages of type 21066, in a single shared store that
 * instance() builds on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Cash currency pairs, keyed by pair; message 21066.
 */
public class CCYPairs extends KeyedRefDataBase {

	private static CCYPairs instanceobj;

	private CCYPairs() {
		super("CCYPairs", 21066);
	}

	public static CCYPairs instance() {
		if (instanceobj == null)
			instanceobj = new CCYPairs();
		return instanceobj;
	}
}
