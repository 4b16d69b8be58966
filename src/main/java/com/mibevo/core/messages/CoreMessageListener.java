package com.mibevo.core.messages;

/**
 * Takes each message, already in a parser positioned at its first field.
 */
public interface CoreMessageListener {

	void onMessage(MessageParser parser, boolean isOurs);

	String getName();
}
