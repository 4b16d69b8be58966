/*
 * Keeps one OptionStructureTypes, built on the first instance() call and returned by every later
 * call, with all its behaviour inherited from KeyedRefDataBase.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The option structure types, keyed by name; message 21038.
 */
public class OptionStructureTypes extends KeyedRefDataBase {

	private static OptionStructureTypes instanceobj;

	private OptionStructureTypes() {
		super("OptionStructureTypes", 21038);
	}

	public static OptionStructureTypes instance() {
		if (instanceobj == null)
			instanceobj = new OptionStructureTypes();
		return instanceobj;
	}
}
