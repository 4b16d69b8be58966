/*
 * Gathers text in one StringBuilder that toString returns.
 */
package com.mibevo.core.util;

/**
 * Builds "name=value, name=value" descriptions.
 */
public class ToStringBuilder {

	private final StringBuilder sb = new StringBuilder(256);

	public ToStringBuilder append(String text) {
		sb.append(text);
		return this;
	}

	public ToStringBuilder appendNameAndValue(String name, Object value) {
		// The separator goes in only once something is written, so the first pair has no leading
		// comma.
		if (sb.length() > 0)
			sb.append(", ");
		sb.append(name).append('=').append(value);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
