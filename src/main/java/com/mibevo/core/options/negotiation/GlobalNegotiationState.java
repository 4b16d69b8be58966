package com.mibevo.core.options.negotiation;

/**
 * Where a negotiation stands as a whole.
 */
public enum GlobalNegotiationState {
	IN_PROGRESS,
	NOT_DONE
}
