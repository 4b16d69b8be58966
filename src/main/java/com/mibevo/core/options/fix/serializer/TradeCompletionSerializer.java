package com.mibevo.core.options.fix.serializer;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.PricedOptionTrade;
import com.mibevo.core.options.fix.values.FixSide;
import com.mibevo.core.util.FXAPrice;

/**
 * The body of a trade completion, the TradeCaptureReport (AE) that tells the provider a trade of
 * one structure of an order is done: LastQty is the first leg's notional, LastPx the net premium
 * (the legs dealt on the order's side add, the others subtract), each leg with its price (566)
 * and premium (637), and one side with the provider's quote id as its OrderID.
 */
public class TradeCompletionSerializer extends OptionFixSerializer {

	public TradeCompletionSerializer(FixSerializerConfiguration configuration) {
		super("TradeCompletion", FixMsgType.TRADE_CAPTURE_REPORT, configuration);
	}

	public void writeTradeCompletion(FixMsgBuilder fb, String provider, OptionOrder order, int idx) {
		OptionStructure structure = order.getStructure(idx);
		PriceSide side = FixSide.getPriceSideOfOrder(order, null);
		FXAPrice total = new FXAPrice();
		fb.putString((short) 571, clientOrderId(order, idx));
		fb.putByte((short) 487, (byte) '0');
		fb.putByte((short) 856, (byte) '0');
		fb.putByte((short) 570, (byte) 'N');
		writeInstrument(fb, order);
		if (structure.getOption(0).getNotionalAmount() != null)
			fb.putString((short) 32, structure.getOption(0).getNotionalAmount().toString());
		for (int i = 0; i < structure.size(); i++) {
			FXAPrice premium = premium(structure.getPricedTrade(i), side);
			PriceSide legSide = structure.getOption(i).getSide();
			if (premium != null && (legSide == null || legSide == side))
				total.add(premium);
			else if (premium != null)
				total.subtract(premium);
		}
		fb.putString((short) 31, total.toString());
		if (order.getPricingParams().getTradeDate().isValid())
			fb.putString((short) 75, order.getPricingParams().getTradeDate().toString());
		fb.putInt((short) 555, structure.size());
		for (int i = 0; i < structure.size(); i++) {
			OptionTrade leg = structure.getOption(i);
			writeLeg(fb, order, leg);
			writeCut(fb, provider, leg);
			writeLegPrice(fb, structure.getPricedTrade(i), side);
			writeDelivery(fb, leg);
			FXAPrice premium = premium(structure.getPricedTrade(i), side);
			if (premium != null)
				fb.putString((short) 637, premium.toString());
		}
		fb.putTime((short) 60, System.currentTimeMillis());
		fb.putInt((short) 552, 1);
		writeSide(fb, order);
		String quoteId = order.getProviderQuoteId(side);
		fb.putString((short) 37, quoteId == null ? "NONE" : quoteId);
		fb.putString((short) 11, clientOrderId(order, idx));
		writeParties(fb, provider, order);
		writeAccount(fb, provider, order);
	}

	private static FXAPrice premium(PricedOptionTrade priced, PriceSide side) {
		return priced.getTotalPremium(FixSide.getPriceSideOfLeg(side, priced.getOption()));
	}
}
