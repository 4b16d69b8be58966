/*
 * Writes an ack or nack as tagged values and reads one back, choosing the ack or the nack factory
 * by the success flag it read.
 */
package com.mibevo.core.options.messaging;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;

import static com.mibevo.core.options.messaging.OptionOrderParser.*;

/**
 * The ack and nack messages answering orders sent in from outside.
 */
public class OptionsAckParser {

	public static void buildAckMessage(MessageBuilder b, GenericAckNack ack) {
		b.put(CLIENT_ORDER_ID, ack.getClientOrderId());
		// The ack's source order id travels under the OFF_CORE_ID tag and is read back as
		// sourceOrderId.
		b.put(OFF_CORE_ID, ack.getSourceOrderId());
		b.put(ACK_MIBEVO_ID, ack.getMibevoId());
		b.put(ACK_SUCCESS, ack.isSuccess());
		b.put(ACK_REASON, ack.getReason());
		b.put(ACK_SOURCE_SYSTEM, ack.getSourceSystem());
	}

	/** The ack, from the parser's position; null when it cannot be read. */
	public static GenericAckNack parseAckMessage(MessageParser p) {
		String clientOrderId = null, sourceOrderId = null, mibevoId = null, reason = null, sourceSystem = null;
		// A message without ACK_SUCCESS therefore parses as a nack.
		boolean success = false;
		try {
			while (p.hasNext()) {
				switch (p.nextTag()) {
				case CLIENT_ORDER_ID: clientOrderId = p.valueAsString(); break;
				case OFF_CORE_ID: sourceOrderId = p.valueAsString(); break;
				case ACK_MIBEVO_ID: mibevoId = p.valueAsString(); break;
				case ACK_SUCCESS: success = p.valueAsBoolean(); break;
				case ACK_REASON: reason = p.valueAsString(); break;
				case ACK_SOURCE_SYSTEM: sourceSystem = p.valueAsString(); break;
				default: p.skipValue();
				}
			}
		} catch (RuntimeException e) {
			// Any runtime failure partway through discards the fields already read.
			Logger.error("OptionsAckParser", "cannot read the ack in", p, e);
			return null;
		}
		// An ack keeps the mibevo id and drops the reason, and a nack does the reverse. The source
		// system is set on either.
		GenericAckNack ack = success ? GenericAckNack.createAck(clientOrderId, sourceOrderId, mibevoId)
				: GenericAckNack.createNack(clientOrderId, sourceOrderId, reason);
		ack.setSourceSystem(sourceSystem);
		return ack;
	}
}
