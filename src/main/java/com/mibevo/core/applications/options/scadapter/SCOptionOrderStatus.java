/*
 * Holds one option order status while SCOptionOrderStatusParser reads it from a core message field
 * by field, or hands it to a builder to write it back.
 */
package com.mibevo.core.applications.options.scadapter;

import com.mibevo.core.options.OptionOrderStatus;

/**
 * Where an option order stands, as the core tells it (20710, 20711): its ids, status and text.
 */
public class SCOptionOrderStatus {

	/**
	 * Stays 0 when the message has no MIBEVO_ID tag, since the parser sets only the tags it meets.
	 */
	private long mibevoId;
	private String clientOrderId;
	private String offCoreId;
	/**
	 * Null when no STATUS tag was read; buildMessage then writes a null short name.
	 */
	private OptionOrderStatus status;
	private String text;

	public long getMibevoId() {
		return mibevoId;
	}

	public void setMibevoId(long mibevoId) {
		this.mibevoId = mibevoId;
	}

	public String getClientOrderId() {
		return clientOrderId;
	}

	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}

	public String getOffCoreId() {
		return offCoreId;
	}

	public void setOffCoreId(String offCoreId) {
		this.offCoreId = offCoreId;
	}

	public OptionOrderStatus getStatus() {
		return status;
	}

	public void setStatus(OptionOrderStatus status) {
		this.status = status;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
