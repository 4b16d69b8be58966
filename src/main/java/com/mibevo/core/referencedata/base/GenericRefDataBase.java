/*
 * Narrows the table's lookup, row factory, decoder and stored class to one row type T, so
 * subclasses get typed rows without casts.
 */
package com.mibevo.core.referencedata.base;

import com.mibevo.core.messages.MessageParser;

/**
 * A table whose rows are all of one class.
 */
public abstract class GenericRefDataBase<T extends RefDataObj> extends RefDataBase {

	public GenericRefDataBase(String name) {
		super(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(String key) {
		// The cast is unchecked; rows enter the map only through process, which admits only
		// instances of getStoredClass().
		return (T) super.get(key);
	}

	@Override
	public abstract T createObject();

	@Override
	public abstract T decodeMessage(MessageParser parser);

	@Override
	protected abstract Class<T> getStoredClass();

	/**
	 * For example, 12 and 34 give "12:34", the same form as the String overload.
	 */
	public static String generateCompositeKey(long first, long second) {
		return first + ":" + second;
	}
}
