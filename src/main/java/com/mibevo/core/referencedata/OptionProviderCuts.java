package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The expiry cuts each option provider takes, keyed provider:cut, with the provider's cutoff
 * code for the cut (5901); message 21026.
 */
public class OptionProviderCuts extends KeyedRefDataBase {

	private static OptionProviderCuts instanceobj;

	private OptionProviderCuts() {
		super("OptionProviderCuts", 21026);
	}

	public static OptionProviderCuts instance() {
		if (instanceobj == null)
			instanceobj = new OptionProviderCuts();
		return instanceobj;
	}
}
