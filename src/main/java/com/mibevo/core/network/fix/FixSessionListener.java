package com.mibevo.core.network.fix;

import com.mibevo.core.util.ByteArray;

/**
 * What a FIX session tells its owner, on the multiplexor thread.
 */
public interface FixSessionListener {

	void onConnected();

	void onDisconnected();

	/** One whole message, from its 8= at the position to the byte 1 after its 10= at the limit. */
	void onFIXMessageReceived(ByteArray msg);

	/** All that was queued with addMessage has been written. */
	void onMessageSent();

	/** Nothing was read for the read timeout. */
	void onReadTimeout();

	/** The heartbeat interval passed since scheduleHeartBeat. */
	void onHeartBeatTimeout();

	/** The session was logged off and its connection closed. */
	void onLogout();
}
