package com.mibevo.core.sef.model;

/**
 * Where a swap is executed under the Dodd-Frank rules: on a swap execution facility, off it
 * (for a party subject to the rules or not), or where they do not apply.
 */
public enum SEFVenue {
	NOTSEFAPPLICABLE,
	OFFSEFNONDFA,
	OFFSEFDFA,
	SEF;

	public boolean isSEF() {
		return this == SEF;
	}

	/** Whether the trade must be checked against the SEF rules. */
	public boolean requiresSEFCheck() {
		return this == SEF || this == OFFSEFDFA;
	}
}
