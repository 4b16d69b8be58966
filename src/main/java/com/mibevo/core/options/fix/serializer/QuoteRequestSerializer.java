package com.mibevo.core.options.fix.serializer;

import com.mibevo.core.applications.gateways.fix.options.OptionQuoteType;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;

/**
 * The body of a QuoteRequest (R) for one structure of an order: QuoteReqID, then one related
 * symbol with the quote type, the side of a one-way request, the quantity, the account, the legs
 * and the parties.
 */
public class QuoteRequestSerializer extends OptionFixSerializer {

	public QuoteRequestSerializer(FixSerializerConfiguration configuration) {
		super("QuoteRequest", FixMsgType.QUOTE_REQUEST, configuration);
	}

	public FixSerializerConfiguration getConfiguration() {
		return configuration;
	}

	public void writeQuoteRequest(FixMsgBuilder fb, String provider, OptionOrder order, int idx, OptionQuoteType quoteType) {
		OptionStructure structure = order.getStructure(idx);
		fb.putString((short) 131, quoteRequestId(order, idx));
		fb.putInt((short) 146, 1);
		writeInstrument(fb, order);
		fb.putInt((short) 537, quoteType.getFixValue());
		writeSide(fb, order);
		writeQuantity(fb, structure);
		writeAccount(fb, provider, order);
		fb.putInt((short) 555, structure.size());
		for (int i = 0; i < structure.size(); i++) {
			OptionTrade leg = structure.getOption(i);
			writeLeg(fb, order, leg);
			writeDelivery(fb, leg);
			writeCut(fb, provider, leg);
		}
		writeParties(fb, provider, order);
	}
}
