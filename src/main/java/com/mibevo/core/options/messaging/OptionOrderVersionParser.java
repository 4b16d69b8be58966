/*
 * Writes the ids of one order version as tagged values and reads them back from a message parser.
 * The tags come from OptionOrderParser through its static import, and the reader accepts them in
 * any order.
 */
package com.mibevo.core.options.messaging;

import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;

import static com.mibevo.core.options.messaging.OptionOrderParser.*;

/**
 * Messages that carry the ids of one version of a persisted option order.
 */
public class OptionOrderVersionParser {

	public static void buildOptionOrderVersionMessage(MessageBuilder b, OptionOrderVersion v) {
		b.put(ROOT_ORDER_ID, v.getRootOrderId());
		b.put(PERSISTENT_ORDER_ID, v.getPersistentOrderId());
		b.put(VERSION, v.getVersion());
		b.put(MIBEVO_ID, v.getMibevoId());
		b.put(MIBEVO_REQUEST_ID, v.getMibevoRequestId());
		b.put(CLIENT_ORDER_ID, v.getClientOrderId());
		b.put(OFF_CORE_ID, v.getOffCoreId());
		b.put(ORDER_BOOK_ID, v.getOrderBookId());
	}

	/** The version, from the parser's position; null when it cannot be read. */
	public static OptionOrderVersion parseOptionOrderVersion(MessageParser p) {
		// Slots 0 to 4 are the constructor's arguments in order (root, persistent, version, mibevo
		// id, request id), and slot 5 is the order book id. A tag that never arrives leaves its
		// slot at 0 and its string null.
		long[] ids = new long[6];
		String clientOrderId = null, offCoreId = null;
		try {
			while (p.hasNext()) {
				short tag = p.nextTag();
				switch (tag) {
				case ROOT_ORDER_ID: ids[0] = p.valueAsLong(); break;
				case PERSISTENT_ORDER_ID: ids[1] = p.valueAsLong(); break;
				case VERSION: ids[2] = p.valueAsLong(); break;
				case MIBEVO_ID: ids[3] = p.valueAsLong(); break;
				case MIBEVO_REQUEST_ID: ids[4] = p.valueAsLong(); break;
				case ORDER_BOOK_ID: ids[5] = p.valueAsLong(); break;
				case CLIENT_ORDER_ID: clientOrderId = p.valueAsString(); break;
				case OFF_CORE_ID: offCoreId = p.valueAsString(); break;
				// Tags of other fields are skipped so the parser moves past their values and the
				// loop can go on.
				default: p.skipValue();
				}
			}
		} catch (RuntimeException e) {
			// Any runtime failure partway through discards the fields already read.
			Logger.error("OptionOrderVersionParser", "cannot read the order version in", p, e);
			return null;
		}
		OptionOrderVersion v = new OptionOrderVersion(ids[0], ids[1], ids[2], ids[3], ids[4]);
		v.setOrderBookId(ids[5]);
		v.setClientOrderId(clientOrderId);
		v.setOffCoreId(offCoreId);
		return v;
	}
}
