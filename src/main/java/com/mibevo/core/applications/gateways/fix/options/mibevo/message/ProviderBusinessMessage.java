package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.fix.values.FixMsgType;

/**
 * A message that an option provider sends to the requestor.
 */
public interface ProviderBusinessMessage {

	String getMessageName();

	FixMsgType getMessageType();

	/** False when a required field is missing, with the reason appended to cause. */
	boolean validate(StringBuilder cause);
}
