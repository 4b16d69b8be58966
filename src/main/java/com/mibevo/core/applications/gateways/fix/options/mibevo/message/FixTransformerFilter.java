package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;

/**
 * Hooks around the writing of each message to a provider and the reading of each message from
 * one, to adjust the order on the way.
 */
public interface FixTransformerFilter {

	void beforeSerialization(FixMsgType type, OptionOrder order, Negotiation negotiation);

	void afterSerialization(FixMsgType type, OptionOrder order, Negotiation negotiation);

	void beforeDeserialization(FixMsgType type, OptionOrder order, Negotiation negotiation);

	void afterDeserialization(FixMsgType type, OptionOrder order, Negotiation negotiation);
}
