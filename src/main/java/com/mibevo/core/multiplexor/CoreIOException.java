package com.mibevo.core.multiplexor;

import java.io.IOException;

/**
 * A channel failed in a listener's read or write.
 */
public class CoreIOException extends IOException {

	public CoreIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
