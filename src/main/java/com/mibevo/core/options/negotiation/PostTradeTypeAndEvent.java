package com.mibevo.core.options.negotiation;

/**
 * The lifecycle type and event that a message type stands for.
 */
public class PostTradeTypeAndEvent {

	private final PostTradeLifecycleType lcType;
	private final PostTradeLifecycleEvent event;

	public PostTradeTypeAndEvent(PostTradeLifecycleType lcType, PostTradeLifecycleEvent event) {
		this.lcType = lcType;
		this.event = event;
	}

	public PostTradeLifecycleType getLcType() {
		return lcType;
	}

	public PostTradeLifecycleEvent getEvent() {
		return event;
	}
}
