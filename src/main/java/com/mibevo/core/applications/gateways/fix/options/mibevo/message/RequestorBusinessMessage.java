package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;

/**
 * A message that the requestor sends to an option provider: write puts its body, after the
 * header that the session writes.
 */
public interface RequestorBusinessMessage {

	String getMessageName();

	FixMsgType getMessageType();

	String getProvider();

	String getRequestor();

	long getMibevoRequestId();

	void write(OptionOrder order, Negotiation negotiation, FixMsgBuilder builder);
}
