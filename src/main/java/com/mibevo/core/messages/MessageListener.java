package com.mibevo.core.messages;

import com.mibevo.core.util.ByteArray;

/**
 * What a BaseCoreApp tells its application, on the multiplexor thread.
 */
public interface MessageListener {

	/** A core message, from its start at the position; replayed ones too. */
	void onMessage(ByteArray msg);

	void onStartOfSession(String session);

	void onEndOfSession(String session);

	void onConnect();

	void onDisconnect();

	/** The replay is over: what follows is live. */
	void onRecovered();

	/** Once a second. */
	void onTimeout();

	String getName();
}
