package com.mibevo.core.options;

/**
 * What the provider is asked to solve for; STRIKEBYTOTALPREMIUM finds the strike for a given total premium.
 */
public enum SolveForField {
	PREMIUM,
	STRIKE,
	STRIKEBYTOTALPREMIUM,
	NOTIONAL;

	/** @return null for an unknown name */
	public static SolveForField valueOfName(String name) {
		for (SolveForField v : values())
			if (v.name().equals(name))
				return v;
		return null;
	}
}
