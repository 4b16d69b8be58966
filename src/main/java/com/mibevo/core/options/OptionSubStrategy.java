package com.mibevo.core.options;

/**
 * The kind of a structure's options, within its strategy.
 */
public enum OptionSubStrategy {
	VANILLA,
	DIGITAL,
	BARRIER;

	/** @return null for an unknown name */
	public static OptionSubStrategy getEnumByName(String name) {
		for (OptionSubStrategy v : values())
			if (v.name().equals(name))
				return v;
		return null;
	}
}
