package com.mibevo.core.options.negotiation;

import java.util.Set;

/**
 * One message that a negotiation step sends: the event, the state it leaves, the order it carries
 * (none for some notices), the publishing names it goes to and, for an EVENT_REJECT, the reason.
 */
public class NegotiationMessage {

	private final NegotiationEvent event;
	private final NegotiationState state;
	private final NegotiationPayload payload;
	private final Set<String> destinations;
	private final String text;

	public NegotiationMessage(NegotiationEvent event, NegotiationState state, NegotiationPayload payload,
			Set<String> destinations, String text) {
		this.event = event;
		this.state = state;
		this.payload = payload;
		this.destinations = destinations;
		this.text = text;
	}

	public NegotiationMessage(NegotiationEvent event, NegotiationState state, NegotiationPayload payload,
			Set<String> destinations) {
		this(event, state, payload, destinations, null);
	}

	public NegotiationMessage(NegotiationEvent event, NegotiationState state, Set<String> destinations) {
		this(event, state, null, destinations, null);
	}

	public NegotiationEvent getEvent() {
		return event;
	}

	public NegotiationState getState() {
		return state;
	}

	public NegotiationPayload getPayload() {
		return payload;
	}

	public Set<String> getDestinations() {
		return destinations;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return event + " " + state + " to " + destinations + (text == null ? "" : " " + text);
	}
}
