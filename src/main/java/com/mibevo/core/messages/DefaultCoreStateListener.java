package com.mibevo.core.messages;

import com.mibevo.core.logging.Logger;

/**
 * Hears the core session's state on behalf of a BaseCoreApp3 application.
 */
public class DefaultCoreStateListener {

	private final String name;

	public DefaultCoreStateListener(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void status(StringBuilder sb) {
		sb.append(name).append("\r\n");
	}

	/** A session starts; its messages follow, replayed first. */
	public void onCoreStartOfSession(String session) {
		Logger.event(name, "start of session", session);
	}
}
