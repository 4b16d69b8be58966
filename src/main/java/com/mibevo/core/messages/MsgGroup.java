package com.mibevo.core.messages;

/**
 * Message groups: the type of a message shifted right by 8.
 */
public class MsgGroup {

	public static final byte PTA = 74;
	public static final byte OPTIONS = 80;
	public static final byte REFERENCE_DATA = 82;
	public static final byte TRANSACTION_CONTROL = 116;

	public static boolean isOption(byte group) {
		return group == OPTIONS;
	}
}
