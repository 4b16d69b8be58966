package com.mibevo.core.messages;

import com.mibevo.core.util.ByteArray;

/**
 * Takes each core message, from its start at the position; isOurs when this application sent it.
 */
public interface CorePacketListener {

	void onMessage(ByteArray msg, boolean isOurs);
}
