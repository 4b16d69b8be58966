/*
 * Keeps customer rows, read from messages of type 21048, in a single shared store that instance()
 * creates on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * Customers, keyed by name; message 21048.
 */
public class Customers extends KeyedRefDataBase {

	private static Customers instanceobj;

	private Customers() {
		super("Customers", 21048);
	}

	public static Customers instance() {
		if (instanceobj == null)
			instanceobj = new Customers();
		return instanceobj;
	}
}
