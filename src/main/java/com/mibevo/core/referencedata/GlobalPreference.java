/*
 * Keeps global preferences by name, read from messages of type 21056, in a single shared store
 * that instance() creates on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Global preferences, keyed by name; message 21056.
 */
public class GlobalPreference extends KeyedRefDataBase {

	private static GlobalPreference instanceobj;

	private GlobalPreference() {
		super("GlobalPreference", 21056);
	}

	public static GlobalPreference instance() {
		if (instanceobj == null)
			instanceobj = new GlobalPreference();
		return instanceobj;
	}
}
