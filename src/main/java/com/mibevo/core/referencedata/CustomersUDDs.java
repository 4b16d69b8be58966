/*
 * Keeps the user defined data of customers, read from messages of type 21050, in a single shared
 * store that instance() creates on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * User defined data of customers, keyed customer:field; message 21050.
 */
public class CustomersUDDs extends KeyedRefDataBase {

	private static CustomersUDDs instanceobj;

	private CustomersUDDs() {
		super("CustomersUDDs", 21050);
	}

	public static CustomersUDDs instance() {
		if (instanceobj == null)
			instanceobj = new CustomersUDDs();
		return instanceobj;
	}
}
