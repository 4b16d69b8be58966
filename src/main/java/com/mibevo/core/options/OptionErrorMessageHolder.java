package com.mibevo.core.options;

/**
 * What a pricing error message (20676) says: the request it is about and the error.
 */
public class OptionErrorMessageHolder {

	private long mibevoRequestId;
	private String text;

	public long getMibevoRequestId() {
		return mibevoRequestId;
	}

	public void setMibevoRequestId(long mibevoRequestId) {
		this.mibevoRequestId = mibevoRequestId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
