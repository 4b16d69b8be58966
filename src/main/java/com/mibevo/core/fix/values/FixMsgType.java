/*
 * Maps each MsgType string to a constant through its bytes, which are encoded once when the enum
 * loads.
 */
package com.mibevo.core.fix.values;

import java.util.Arrays;

/**
 * FIX MsgType (35) values. getByType answers UNKNOWN for a type not listed here.
 */
public enum FixMsgType {
	HEARTBEAT("0"),
	TEST_REQUEST("1"),
	RESEND_REQUEST("2"),
	REJECT("3"),
	SEQUENCE_RESET("4"),
	LOGOUT("5"),
	LOGON("A"),
	MARKET_DATA_SNAPSHOT("W"),
	QUOTE_REQUEST("R"),
	QUOTE("S"),
	QUOTE_CANCEL("Z"),
	NEW_ORDER_MULTILEG("AB"),
	TRADE_CAPTURE_REPORT("AE"),
	UNKNOWN("");

	private final byte[] type;

	FixMsgType(String type) {
		this.type = type.getBytes();
	}

	public byte[] getType() {
		// Returns a copy, so a caller cannot alter the bytes that getByType compares against.
		return type.clone();
	}

	public static FixMsgType getByType(byte[] type) {
		// Compares whole arrays, so AB matches only NEW_ORDER_MULTILEG and not a prefix.
		for (FixMsgType t : values())
			if (Arrays.equals(t.type, type))
				return t;
		return UNKNOWN;
	}
}
