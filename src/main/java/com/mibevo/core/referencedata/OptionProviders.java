package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The providers that quote options, keyed by provider name; message 21012.
 */
public class OptionProviders extends KeyedRefDataBase {

	private static OptionProviders instanceobj;

	private OptionProviders() {
		super("OptionProviders", 21012);
	}

	public static OptionProviders instance() {
		if (instanceobj == null)
			instanceobj = new OptionProviders();
		return instanceobj;
	}
}
