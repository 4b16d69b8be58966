/*
 * Maps each CxlRejReason code to its constant and readable text, which is found by a linear scan
 * over the constants.
 */
package com.mibevo.core.fix.values;

/**
 * FIX 4.4 CxlRejReason (102) values.
 */
public enum FixCxlRejReason {
	TOO_LATE_TO_CANCEL(0, "Too late to cancel"),
	UNKNOWN_ORDER(1, "Unknown order"),
	BROKER_OPTION(2, "Broker / Exchange Option"),
	PENDING_CANCEL_OR_REPLACE(3, "Order already in Pending Cancel or Pending Replace status"),
	UNABLE_TO_PROCESS_MASS_CANCEL(4, "Unable to process Order Mass Cancel Request"),
	ORIG_ORD_MOD_TIME_MISMATCH(5, "OrigOrdModTime did not match last TransactTime of order"),
	DUPLICATE_CLORDID(6, "Duplicate ClOrdID received"),
	OTHER(99, "Other");

	private final int code;
	private final String text;

	FixCxlRejReason(int code, String text) {
		this.code = code;
		this.text = text;
	}

	/** @return null for a code not listed */
	public static FixCxlRejReason get(int code) {
		// Scans every constant in declaration order, so 99 gives OTHER while an unlisted code such
		// as 7 gives null, which callers must check.
		for (FixCxlRejReason r : values())
			if (r.code == code)
				return r;
		return null;
	}

	public String getText() {
		return text;
	}
}
