package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The accounts each user may trade for, keyed user:account; message 21046.
 */
public class UsersAccounts extends KeyedRefDataBase {

	private static UsersAccounts instanceobj;

	private UsersAccounts() {
		super("UsersAccounts", 21046);
	}

	public static UsersAccounts instance() {
		if (instanceobj == null)
			instanceobj = new UsersAccounts();
		return instanceobj;
	}
}
