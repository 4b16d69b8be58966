package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The currency pairs traded as options, keyed by pair; message 21036.
 */
public class OptionCurrencyPairs extends KeyedRefDataBase {

	private static OptionCurrencyPairs instanceobj;

	private OptionCurrencyPairs() {
		super("OptionCurrencyPairs", 21036);
	}

	public static OptionCurrencyPairs instance() {
		if (instanceobj == null)
			instanceobj = new OptionCurrencyPairs();
		return instanceobj;
	}
}
