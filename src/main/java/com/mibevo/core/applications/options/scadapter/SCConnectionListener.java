package com.mibevo.core.applications.options.scadapter;

import com.mibevo.core.util.ByteArray;

/**
 * What an SCConnection tells its owner, on the multiplexor thread.
 */
public interface SCConnectionListener {

	/** A core message in a buffer that holds it from index 0 to the limit until the call returns. */
	void onSCMessage(ByteArray msg);

	void onStartOfSession();

	void onEndOfSession();

	void onConnect();

	/** The connection could not be made, or was lost. */
	void onConnectFailure();

	void onLoginAccept();

	void onLoginReject(byte reason);

	/** The replay after the login is over. */
	void onRecovered();
}
