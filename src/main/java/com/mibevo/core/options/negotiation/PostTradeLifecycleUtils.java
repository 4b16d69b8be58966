package com.mibevo.core.options.negotiation;

/**
 * The message types of post-trade lifecycle messages, in the options group: from 20720, each
 * lifecycle type in the order of its value has one type per event, REQUEST then ROUTING_RESPONSE.
 */
public class PostTradeLifecycleUtils {

	private static final int FIRST_MSG_TYPE = 20720;
	private static final PostTradeLifecycleEvent[] EVENTS = PostTradeLifecycleEvent.values();

	/** null for a message type that is no lifecycle message. */
	public static PostTradeTypeAndEvent getTypeAndEvent(short msgType) {
		for (PostTradeLifecycleType type : PostTradeLifecycleType.values())
			for (PostTradeLifecycleEvent event : EVENTS)
				if (getMsgType(event, type) == msgType)
					return new PostTradeTypeAndEvent(type, event);
		return null;
	}

	/** null without an event or a type. */
	public static Short getMsgType(PostTradeLifecycleEvent event, PostTradeLifecycleType type) {
		if (event == null || type == null)
			return null;
		return (short) (FIRST_MSG_TYPE + (type.getValue() - 1) * EVENTS.length + event.ordinal());
	}
}
