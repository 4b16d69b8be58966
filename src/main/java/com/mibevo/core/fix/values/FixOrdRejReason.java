/*
 * Maps each OrdRejReason code to its constant and readable text; a lookup goes from code to
 * constant, and the text is read from that constant.
 */
package com.mibevo.core.fix.values;

/**
 * FIX 4.4 OrdRejReason (103) values.
 */
public enum FixOrdRejReason {
	BROKER_OPTION(0, "Broker / Exchange option"),
	UNKNOWN_SYMBOL(1, "Unknown symbol"),
	EXCHANGE_CLOSED(2, "Exchange closed"),
	ORDER_EXCEEDS_LIMIT(3, "Order exceeds limit"),
	TOO_LATE_TO_ENTER(4, "Too late to enter"),
	UNKNOWN_ORDER(5, "Unknown Order"),
	DUPLICATE_ORDER(6, "Duplicate Order"),
	DUPLICATE_OF_VERBAL_ORDER(7, "Duplicate of a verbally communicated order"),
	STALE_ORDER(8, "Stale Order"),
	TRADE_ALONG_REQUIRED(9, "Trade Along required"),
	INVALID_INVESTOR_ID(10, "Invalid Investor ID"),
	UNSUPPORTED_ORDER_CHARACTERISTIC(11, "Unsupported order characteristic"),
	SURVEILLANCE_OPTION(12, "Surveillance Option"),
	INCORRECT_QUANTITY(13, "Incorrect quantity"),
	INCORRECT_ALLOCATED_QUANTITY(14, "Incorrect allocated quantity"),
	UNKNOWN_ACCOUNT(15, "Unknown account(s)"),
	OTHER(99, "Other");

	private final int code;
	private final String text;

	FixOrdRejReason(int code, String text) {
		this.code = code;
		this.text = text;
	}

	/** @return null for a code not listed */
	public static FixOrdRejReason get(int code) {
		// Walks the constants in declaration order and returns the first whose code equals the
		// argument, so 15 gives UNKNOWN_ACCOUNT, 99 gives OTHER, and an unlisted code such as 16
		// gives null.
		for (FixOrdRejReason r : values())
			if (r.code == code)
				return r;
		return null;
	}

	public String getText() {
		return text;
	}
}
