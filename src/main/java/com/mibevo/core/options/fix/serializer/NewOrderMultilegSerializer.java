/*
 * Writes the body of a NewOrderMultileg (AB) for structure idx of an order by calling the shared
 * writers of OptionFixSerializer in FIX field order. The writers run in this sequence: order id,
 * parties, trade date, account, side and instrument, then each leg's group, then time, quantity,
 * order type and quote id.
 */
package com.mibevo.core.options.fix.serializer;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.fix.values.FixSide;

/**
 * The body of a NewOrderMultileg (AB) that takes the provider's quote for one structure of an
 * order: previously quoted (40=D), on the quote id of the side dealt.
 */
public class NewOrderMultilegSerializer extends OptionFixSerializer {

	public NewOrderMultilegSerializer(FixSerializerConfiguration configuration) {
		super("NewOrderMultileg", FixMsgType.NEW_ORDER_MULTILEG, configuration);
	}

	public void writeNewOrderMultileg(FixMsgBuilder fb, String provider, OptionOrder order, int idx) {
		OptionStructure structure = order.getStructure(idx);
		// The side the order is dealt on, or null when its first leg has none. It sets the side
		// each leg is priced on and which quote id is sent.
		PriceSide side = FixSide.getPriceSideOfOrder(order, null);
		fb.putString((short) 11, clientOrderId(order, idx));
		writeParties(fb, provider, order);
		if (order.getPricingParams().getTradeDate().isValid())
			fb.putString((short) 75, order.getPricingParams().getTradeDate().toString());
		writeAccount(fb, provider, order);
		writeSide(fb, order);
		writeInstrument(fb, order);
		// NoLegs (555) gives the count of the groups that follow. Each group starts with LegSymbol
		// (600), written first by writeLeg, so the leg writers must keep this order.
		fb.putInt((short) 555, structure.size());
		for (int i = 0; i < structure.size(); i++) {
			OptionTrade leg = structure.getOption(i);
			writeLeg(fb, order, leg);
			writeCut(fb, provider, leg);
			writeLegPrice(fb, structure.getPricedTrade(i), side);
			writeDelivery(fb, leg);
		}
		fb.putTime((short) 60, System.currentTimeMillis());
		writeQuantity(fb, structure);
		fb.putByte((short) 40, (byte) 'D');
		// The quote id kept for the side dealt. When none is kept, QuoteID (117) is left out.
		String quoteId = order.getProviderQuoteId(side);
		if (quoteId != null)
			fb.putString((short) 117, quoteId);
	}
}
