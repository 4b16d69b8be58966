package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The locations of option providers, keyed provider:location, with the provider's code for the
 * location (5901); message 21030.
 */
public class OptionProviderLocations extends KeyedRefDataBase {

	private static OptionProviderLocations instanceobj;

	private OptionProviderLocations() {
		super("OptionProviderLocations", 21030);
	}

	public static OptionProviderLocations instance() {
		if (instanceobj == null)
			instanceobj = new OptionProviderLocations();
		return instanceobj;
	}
}
