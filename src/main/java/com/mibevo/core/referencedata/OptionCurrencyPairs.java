package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The currency pairs traded as options, keyed by pair; message 21036. The value (5901) is the
 * pair's database id (OPTION_OMS_TRADES.CCY_PAIR_ID).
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
