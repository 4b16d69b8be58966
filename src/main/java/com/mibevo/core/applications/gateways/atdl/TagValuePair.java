package com.mibevo.core.applications.gateways.atdl;

import java.util.Objects;

/**
 * One ATDL parameter: a FIX tag and its value. Two pairs are equal when both tag and value are.
 */
public class TagValuePair {

	private final short tag;
	private String value;

	public TagValuePair(short tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	public short getTag() {
		return tag;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TagValuePair && ((TagValuePair) o).tag == tag && Objects.equals(((TagValuePair) o).value, value);
	}

	@Override
	public int hashCode() {
		return tag * 31 + Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return tag + "=" + value;
	}
}
