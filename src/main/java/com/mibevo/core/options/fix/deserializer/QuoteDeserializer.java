package com.mibevo.core.options.fix.deserializer;

import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.FixStandardHeader;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.PricedOptionTrade;
import com.mibevo.core.options.fix.tag.TagResolutionType;
import com.mibevo.core.options.fix.values.FixSide;
import com.mibevo.core.util.FXAPrice;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a provider's Quote (S) on one structure of an order. The quote is one-sided (Side 54:
 * 1, the requestor buys, is the ASK), BidPx (132) and OfferPx (133) are the structure's total
 * premium, BidSpotRate (188) and OfferSpotRate (190) the spot, and each leg of NoLegs (555), in
 * the structure's order, may give its solved strike (612) and its premium (681 bid, 684 offer).
 */
public class QuoteDeserializer {

	private final FixDeserializerConfiguration configuration;
	/** The configuration's settings as this reads them, taken at the first message after a clear. */
	private MessageProcessor messageProcessor;

	public QuoteDeserializer(FixDeserializerConfiguration configuration) {
		this.configuration = configuration;
	}

	/** The next message reads the configuration again. */
	public void clearMessageProcessor() {
		messageProcessor = null;
	}

	private MessageProcessor getMessageProcessor() {
		if (messageProcessor == null)
			messageProcessor = new MessageProcessor(configuration);
		return messageProcessor;
	}

	/**
	 * Reads the quote's own fields from the parser's position, which it marks (the end of the
	 * header) for populateOptionOrder, to the end of the message.
	 */
	public void parse(FixMsgParser parser, Quote quote) throws Exception {
		parser.markTag();
		while (parser.hasNext()) {
			switch (parser.tag()) {
			case 131:
				quote.quoteReqId = parser.valueAsString();
				break;
			case 117:
				quote.quoteId = parser.valueAsString();
				break;
			case 54:
				FixSide side = FixSide.fromValue(parser.valueAsByte());
				quote.side = side == null ? null : side.getPriceSide();
				break;
			case 132:
				quote.bidPx = new FXAPrice(parser.valueAsString());
				break;
			case 133:
				quote.offerPx = new FXAPrice(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
	}

	/**
	 * Sets the premiums, spots and solved strikes of the legs of the order's structure idx from
	 * the quote that parse read, rewinding the parser to where parse began. A premium given as a
	 * bid goes with the bid spot, an offer with the offer spot; it is the leg's on that side, or
	 * with LEGACY_LEG_PRICE_SIDE_MAPPING the structure's: a leg dealt the other way from the
	 * structure's first leg then has it on the other side.
	 */
	public void populateOptionOrder(OptionOrder order, int idx, FixMsgParser parser) throws Exception {
		boolean legacy = getMessageProcessor().legacyLegPriceSides;
		List<FXAPrice[]> legs = new ArrayList<>(); // strike, bid premium, offer premium
		FXAPrice[] leg = null;
		FXAPrice bidSpot = null, offerSpot = null;
		parser.rewind();
		while (parser.hasNext()) {
			switch (parser.tag()) {
			case 600:
				parser.skipValue();
				legs.add(leg = new FXAPrice[3]);
				break;
			case 612:
				leg[0] = new FXAPrice(parser.valueAsString());
				break;
			case 681:
				leg[1] = new FXAPrice(parser.valueAsString());
				break;
			case 684:
				leg[2] = new FXAPrice(parser.valueAsString());
				break;
			case 188:
				bidSpot = new FXAPrice(parser.valueAsString());
				break;
			case 190:
				offerSpot = new FXAPrice(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		OptionStructure structure = order.getStructure(idx);
		for (int i = 0; i < Math.min(legs.size(), structure.size()); i++) {
			PricedOptionTrade priced = structure.getPricedTrade(i);
			PriceSide legSide = priced.getOption().getSide(), firstSide = structure.getOption(0).getSide();
			boolean turned = legacy && legSide != null && firstSide != null && legSide != firstSide;
			setPremium(priced, turned ? PriceSide.ASK : PriceSide.BID, legs.get(i)[1], bidSpot, legs.get(i)[0]);
			setPremium(priced, turned ? PriceSide.BID : PriceSide.ASK, legs.get(i)[2], offerSpot, legs.get(i)[0]);
		}
	}

	private static void setPremium(PricedOptionTrade priced, PriceSide side, FXAPrice premium, FXAPrice spot,
			FXAPrice strike) {
		if (premium == null)
			return;
		if (side == PriceSide.ASK)
			priced.setAskPremium(premium, spot);
		else
			priced.setBidPremium(premium, spot);
		if (strike != null)
			priced.getPrice(side).setStrike(strike);
	}

	/** The tag resolutions that reading a quote applies. */
	private static class MessageProcessor {
		private final boolean legacyLegPriceSides;

		MessageProcessor(FixDeserializerConfiguration configuration) {
			legacyLegPriceSides = configuration.isTagResolutionEnabled(TagResolutionType.LEGACY_LEG_PRICE_SIDE_MAPPING);
		}
	}

	/**
	 * The fields of one Quote (S) that the requestor checks and keeps: the request it answers,
	 * the provider's quote id, the side and the structure's total premium.
	 */
	public static class Quote {

		private final FixStandardHeader header;
		private String quoteReqId;
		private String quoteId;
		private PriceSide side;
		private FXAPrice bidPx;
		private FXAPrice offerPx;

		public Quote(FixStandardHeader header) {
			this.header = header;
		}

		public FixStandardHeader getHeader() {
			return header;
		}

		public String getMessageName() {
			return "Quote";
		}

		public FixMsgType getMessageType() {
			return FixMsgType.QUOTE;
		}

		public boolean isSetQuoteReqID() {
			return quoteReqId != null;
		}

		public String getQuoteID() {
			return quoteId;
		}

		/** null when the quote has no side or an unknown one */
		public PriceSide getSide() {
			return side;
		}

		/** Whether the total premium of the quote's side is given. */
		public boolean isTotalPremiumSpecified() {
			return (side == PriceSide.ASK ? offerPx : side == PriceSide.BID ? bidPx : null) != null;
		}

		/** The provider's quote id, as the order's quote id on the quote's side. */
		public void populateOptionOrder(OptionOrder order) {
			if (side == PriceSide.ASK)
				order.setProviderAskQuoteId(quoteId);
			else if (side == PriceSide.BID)
				order.setProviderBidQuoteId(quoteId);
		}
	}
}
