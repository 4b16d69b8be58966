package com.mibevo.core.applications.options.quoterouter;

/**
 * How many of a thing an order has, as routing rules name it: one, or more than one.
 */
public enum ValueRange {
	SINGLE,
	MULTIPLE;

	/** @return null for an unknown name */
	public static ValueRange valueOfName(String name) {
		for (ValueRange v : values())
			if (v.name().equals(name))
				return v;
		return null;
	}
}
