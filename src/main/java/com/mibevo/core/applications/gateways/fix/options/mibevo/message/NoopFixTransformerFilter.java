/*
 * A do-nothing FixTransformerFilter, shared as a single instance, for callers that need a filter
 * but want no adjustment; each of its four hooks returns at once and leaves the order and
 * negotiation untouched.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;

/**
 * The filter that changes nothing.
 */
public class NoopFixTransformerFilter implements FixTransformerFilter {

	/**
	 * The filter holds no state, so one shared instance serves every caller.
	 */
	private static final NoopFixTransformerFilter INSTANCE = new NoopFixTransformerFilter();

	/**
	 * Private, so code outside this class obtains the filter through getInstance.
	 */
	private NoopFixTransformerFilter() {
	}

	public static NoopFixTransformerFilter getInstance() {
		return INSTANCE;
	}

	@Override
	public void beforeSerialization(FixMsgType type, OptionOrder order, Negotiation negotiation) {
	}

	@Override
	public void afterSerialization(FixMsgType type, OptionOrder order, Negotiation negotiation) {
	}

	@Override
	public void beforeDeserialization(FixMsgType type, OptionOrder order, Negotiation negotiation) {
	}

	@Override
	public void afterDeserialization(FixMsgType type, OptionOrder order, Negotiation negotiation) {
	}
}
