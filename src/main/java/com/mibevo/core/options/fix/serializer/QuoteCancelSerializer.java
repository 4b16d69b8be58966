package com.mibevo.core.options.fix.serializer;

import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;

/**
 * The body of a QuoteCancel (Z) of the request for one structure of an order: all its quotes.
 */
public class QuoteCancelSerializer extends OptionFixSerializer {

	public QuoteCancelSerializer() {
		super("QuoteCancel", FixMsgType.QUOTE_CANCEL, null);
	}

	/** QuoteID (117) is the provider's quote id of either side, or the request id before any quote came. */
	public void writeQuoteCancel(FixMsgBuilder fb, OptionOrder order, int idx) {
		String requestId = quoteRequestId(order, idx);
		String quoteId = order.getProviderAskQuoteId() != null ? order.getProviderAskQuoteId() : order.getProviderBidQuoteId();
		fb.putString((short) 131, requestId);
		fb.putString((short) 117, quoteId != null ? quoteId : requestId);
		fb.putByte((short) 298, (byte) '4');
	}
}
