package com.mibevo.core.busutils;

/**
 * How an allocation template splits an amount: PCT, by percentages.
 */
public enum AllocationTemplateType {
	PCT;

	public String getName() {
		return name();
	}

	/** @return null for an unknown name */
	public static AllocationTemplateType getEnumByString(String name) {
		for (AllocationTemplateType t : values())
			if (t.name().equals(name))
				return t;
		return null;
	}
}
