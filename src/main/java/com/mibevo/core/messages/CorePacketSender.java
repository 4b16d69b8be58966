package com.mibevo.core.messages;

import com.mibevo.core.util.ByteArray;

/**
 * Sends whole core messages, from the position to the limit; the bytes are copied before the call
 * returns.
 */
public interface CorePacketSender {

	void sendMessage(ByteArray msg);

	/** The sender id as it stands in a message header: 16 characters, padded with character 0. */
	String getSenderId();
}
