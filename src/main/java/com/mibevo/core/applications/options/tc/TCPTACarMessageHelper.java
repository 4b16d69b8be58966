package com.mibevo.core.applications.options.tc;

import com.mibevo.core.messages.MessageBuilder;

import java.util.Map;

/**
 * The fields that a TC message of a PTA or CAR order carries before the order.
 */
public class TCPTACarMessageHelper {

	/** The sender sub id of the TC client that the message is for, as the TC routes by it. */
	public static final short SENDER_SUB_ID = 50;

	public static void addLeadingTags(PTACarMessageObject object, MessageBuilder builder) {
		builder.put(SENDER_SUB_ID, object.getSenderId());
	}

	public static void addAdditionalTags(PTACarMessageObject object, MessageBuilder builder) {
		for (Map.Entry<Short, String> tag : object.getAdditionalTags().entrySet())
			builder.put(tag.getKey(), tag.getValue());
	}
}
