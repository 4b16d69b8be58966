package com.mibevo.core.oms2.pta;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.oms2.types.DealType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.util.ByteArray;

/**
 * Reads PTA orders from the messages of group 74 and writes PTA option orders as such messages;
 * the message types and tags of the group are kept here in one place.
 *
 * A deal's message holds the deal's fields (GTMS id, deal type, provider, sender, destination)
 * and, for an option deal, its order in OptionOrderParser's fields; other fields are skipped. A
 * deal whose message is too big for one buffer comes as a transaction, which the receiver joins
 * before it reads the deal.
 */
public class PTAOrderFactory {

	public static final byte GROUP = 74;

	/** A CAR option order, to route to its executing provider. */
	public static final short CAR_ORDER = 19012;
	/** A PTA order routed (OptionOrderParser.buildPTARoutingMessage). */
	public static final short ROUTED = 18966;
	/** A PTA order that could not be routed, or read. */
	public static final short REJECTED = 19015;

	public static final short GTMS_ID = 7400;
	/** The DealType by name; OPTION when not given. */
	public static final short DEAL_TYPE = 7401;
	public static final short PROVIDER = 7402;
	public static final short SENDER_ID = 7403;
	public static final short DESTINATION = 7404;
	/** Set on a routing message when the order could not be routed. */
	public static final short REJECT = 7405;

	private final String name;
	private final OptionOrderParser orderParser;
	private boolean doneParsing;

	public PTAOrderFactory(String name) {
		this.name = name;
		this.orderParser = new OptionOrderParser(name);
	}

	/** True when the last message read held a whole deal: its GTMS id and, for an option deal, an order with a structure. */
	public boolean isDoneParsing() {
		return doneParsing;
	}

	/**
	 * The PTA order of the deal in the message, read from its first field; the parser is left at
	 * its first field.
	 * @return a PTAOptionOrder for an option deal, a PTAOrder for another, null when the deal is not whole
	 */
	public PTAOrder parse(MessageParser parser) {
		doneParsing = false;
		long gtmsId = 0;
		DealType dealType = DealType.OPTION;
		String provider = null;
		String senderId = null;
		String destination = null;
		parser.bufferReset();
		try {
			while (parser.hasNext()) {
				switch (parser.nextTag()) {
				case GTMS_ID: gtmsId = parser.valueAsLong(); break;
				case DEAL_TYPE: dealType = DealType.valueOf(parser.valueAsString()); break;
				case PROVIDER: provider = parser.valueAsString(); break;
				case SENDER_ID: senderId = parser.valueAsString(); break;
				case DESTINATION: destination = parser.valueAsString(); break;
				default: parser.skipValue();
				}
			}
		} catch (IllegalArgumentException e) {
			Logger.error(name, "cannot read the PTA deal in", parser, e);
			gtmsId = 0;
		}
		parser.bufferReset();
		if (gtmsId == 0)
			return null;
		if (!dealType.isOption()) {
			doneParsing = true;
			return new PTAOrder(gtmsId, dealType, provider, senderId, destination);
		}
		OptionOrder order = orderParser.parseOptionOrderMessage(parser);
		parser.bufferReset();
		OptionOrder original = orderParser.parseOptionOrderMessage(parser);
		parser.bufferReset();
		if (order == null || order.numberOfStructures() == 0)
			return null;
		doneParsing = true;
		return new PTAOptionOrder(gtmsId, provider, senderId, destination, order, original);
	}

	/**
	 * Writes the PTA option order into the message that builder is building, or into a new one of
	 * the type when it has none started: the deal's fields, with senderId as its sender, then the
	 * order, or the original order when useOriginal. The message is finished, and parse reads it.
	 */
	public ByteArray[] build(MessageBuilder builder, short type, PTAOptionOrder order, String senderId,
			boolean useOriginal) {
		if (builder.getBuffer() == null || builder.getBuffer().position() == 0)
			builder.reset(type);
		buildDealFields(builder, order, senderId);
		OptionOrderParser.buildOrderMessage(builder, useOriginal ? order.getOriginalOrder() : order.getOrder());
		builder.finishAndFlip();
		return new ByteArray[] { builder.getBuffer() };
	}

	/** The deal's fields of the PTA order, with senderId as its sender. */
	public static void buildDealFields(MessageBuilder builder, PTAOrder order, String senderId) {
		builder.put(GTMS_ID, order.getGtmsId());
		builder.put(DEAL_TYPE, order.getDealType().getName());
		builder.put(PROVIDER, order.getProvider());
		builder.put(SENDER_ID, senderId);
		builder.put(DESTINATION, order.getDestination());
	}
}
