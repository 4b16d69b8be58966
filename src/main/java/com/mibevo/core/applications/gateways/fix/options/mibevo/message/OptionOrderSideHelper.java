package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.fix.serializer.FixSerializerConfiguration;
import com.mibevo.core.options.fix.tag.TagResolutionType;
import com.mibevo.core.options.fix.values.FixSide;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.util.ByteArray;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The sides of orders as providers are asked for them.
 */
public class OptionOrderSideHelper {

	/**
	 * With LEGACY_LEG_PRICE_SIDE_MAPPING, a one-way sell request (its side BID) goes with its legs
	 * turned round: a copy whose legs and their allocations have the other side. Any other order
	 * is returned as it is.
	 */
	public static OptionOrder flipOneWaySellQuoteRequestSides(FixSerializerConfiguration configuration, OptionOrder order) {
		if (!configuration.isTagResolutionEnabled(TagResolutionType.LEGACY_LEG_PRICE_SIDE_MAPPING)
				|| FixSide.getPriceSideOfOrder(order, null) != PriceSide.BID)
			return order;
		OptionOrder copy = copy(order);
		for (int s = 0; s < copy.numberOfStructures(); s++) {
			OptionStructure structure = copy.getStructure(s);
			for (int i = 0; i < structure.size(); i++) {
				OptionTrade leg = structure.getOption(i);
				if (leg.getSide() != null)
					leg.setSide(leg.getSide().getFlip());
				for (BaseTrade.Allocation a : leg.getAllocations())
					if (a.getTradeSide() != null)
						a.setTradeSide(a.getTradeSide().getFlip());
			}
		}
		return copy;
	}

	/** A copy through the order's own message, which carries all of it. */
	private static OptionOrder copy(OptionOrder order) {
		OptionOrderParser orderParser = new OptionOrderParser("copy");
		ByteArray[] messages = orderParser.buildOptionOrderMessages(new MessageBuilder("copy"), (short) 20503, null, order,
				() -> ByteArray.allocate(65536));
		MessageParser parser = new MessageParser();
		if (messages.length == 1) {
			parser.setBuffer(messages[0]);
		} else {
			LinkedList<ByteArray> parts = new LinkedList<>(Arrays.asList(messages).subList(1, messages.length - 1));
			for (ByteArray part : parts)
				part.position(0);
			parser.setBuffer(parts);
		}
		return orderParser.parseOptionOrderMessage(parser);
	}
}
