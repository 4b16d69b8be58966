package com.mibevo.core.applications.options.tc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a TC message of a PTA or CAR order is to be: its type, the sender id written as the order's
 * sender, whether it carries the original order, and the further fields it carries.
 */
public class PTACarMessageObject {

	private final short msgType;
	private final String senderId;
	private final boolean useOriginalOrder;
	private final Map<Short, String> additionalTags = new LinkedHashMap<>();

	public PTACarMessageObject(short msgType, String senderId, boolean useOriginalOrder) {
		this.msgType = msgType;
		this.senderId = senderId;
		this.useOriginalOrder = useOriginalOrder;
	}

	public short getMsgType() {
		return msgType;
	}

	public String getSenderId() {
		return senderId;
	}

	public boolean isUseOriginalOrder() {
		return useOriginalOrder;
	}

	/** The further fields, tag to value, in the order they are written. */
	public Map<Short, String> getAdditionalTags() {
		return additionalTags;
	}
}
