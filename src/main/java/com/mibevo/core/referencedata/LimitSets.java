/*
 * Keeps one LimitSets, built on the first instance() call and reused afterwards, with all its
 * behaviour inherited from KeyedRefDataBase.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Credit limit sets, keyed by name; message 21060.
 */
public class LimitSets extends KeyedRefDataBase {

	private static LimitSets instanceobj;

	private LimitSets() {
		super("LimitSets", 21060);
	}

	public static LimitSets instance() {
		if (instanceobj == null)
			instanceobj = new LimitSets();
		return instanceobj;
	}
}
