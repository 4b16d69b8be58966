package com.mibevo.core.applications.options.scadapter;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.OptionOrderStatus;

import static com.mibevo.core.options.messaging.OptionOrderParser.*;

/**
 * The body of the option order status messages (20710, 20711), under the option order tags; the
 * status goes by its short name.
 */
public class SCOptionOrderStatusParser {

	/** The status, from the parser's position; null when it cannot be read. */
	public static SCOptionOrderStatus parseMessage(MessageParser p) {
		SCOptionOrderStatus s = new SCOptionOrderStatus();
		try {
			while (p.hasNext()) {
				switch (p.nextTag()) {
				case MIBEVO_ID: s.setMibevoId(p.valueAsLong()); break;
				case CLIENT_ORDER_ID: s.setClientOrderId(p.valueAsString()); break;
				case OFF_CORE_ID: s.setOffCoreId(p.valueAsString()); break;
				case STATUS: s.setStatus(OptionOrderStatus.valueOfShortName(p.valueAsString())); break;
				case TEXT: s.setText(p.valueAsString()); break;
				default: p.skipValue();
				}
			}
		} catch (RuntimeException e) {
			Logger.error("SCOptionOrderStatusParser", "cannot read the order status in", p, e);
			return null;
		}
		return s;
	}

	public static void buildMessage(MessageBuilder b, SCOptionOrderStatus s) {
		b.put(MIBEVO_ID, s.getMibevoId());
		b.put(CLIENT_ORDER_ID, s.getClientOrderId());
		b.put(OFF_CORE_ID, s.getOffCoreId());
		b.put(STATUS, s.getStatus() == null ? null : s.getStatus().getShortName());
		b.put(TEXT, s.getText());
	}
}
