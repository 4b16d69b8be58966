package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The option providers each user may trade with, keyed user:provider, with the user's logon at
 * the provider (5901) and mnemonic there (5902); message 21040.
 */
public class OptionUsersProviders extends KeyedRefDataBase {

	private static OptionUsersProviders instanceobj;

	private OptionUsersProviders() {
		super("OptionUsersProviders", 21040);
	}

	public static OptionUsersProviders instance() {
		if (instanceobj == null)
			instanceobj = new OptionUsersProviders();
		return instanceobj;
	}
}
