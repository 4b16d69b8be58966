/*
 * Keeps one LimitSetsUsers, built on the first instance() call and returned by every later call,
 * with all its behaviour inherited from KeyedRefDataBase.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The users of limit sets, keyed set:user; message 21064.
 */
public class LimitSetsUsers extends KeyedRefDataBase {

	private static LimitSetsUsers instanceobj;

	private LimitSetsUsers() {
		super("LimitSetsUsers", 21064);
	}

	public static LimitSetsUsers instance() {
		if (instanceobj == null)
			instanceobj = new LimitSetsUsers();
		return instanceobj;
	}
}
