/*
 * Keeps one LimitSetLimits, built on the first instance() call and returned by every later call,
 * with all its behaviour inherited from KeyedRefDataBase.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The limits of limit sets, keyed set:limit; message 21062.
 */
public class LimitSetLimits extends KeyedRefDataBase {

	private static LimitSetLimits instanceobj;

	private LimitSetLimits() {
		super("LimitSetLimits", 21062);
	}

	public static LimitSetLimits instance() {
		if (instanceobj == null)
			instanceobj = new LimitSetLimits();
		return instanceobj;
	}
}
