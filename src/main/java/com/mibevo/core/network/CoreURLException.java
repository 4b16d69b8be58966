package com.mibevo.core.network;

/**
 * The text of a CoreURL is not of the form scheme://host:port[?name=value&...].
 */
public class CoreURLException extends RuntimeException {

	public CoreURLException(String message) {
		super(message);
	}
}
