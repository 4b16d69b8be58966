package com.mibevo.core.options;

/**
 * The exercise style of an option.
 */
public enum Contract {
	EUROPEAN,
	AMERICAN;

	/** @return null for an unknown name */
	public static Contract valueOfName(String name) {
		for (Contract v : values())
			if (v.name().equals(name))
				return v;
		return null;
	}
}
