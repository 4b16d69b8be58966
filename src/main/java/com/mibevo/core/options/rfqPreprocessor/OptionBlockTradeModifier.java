package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.busutils.TradeBookingType;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

/**
 * Books an order as a block when one of its trades is split over several allocations, else as a
 * standard trade.
 */
public class OptionBlockTradeModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		TradeBookingType type = TradeBookingType.STANDARD;
		for (BaseTrade trade : order.getTrades())
			if (trade.getAllocations().size() > 1)
				type = TradeBookingType.BLOCK;
		if (type == order.getBookingType())
			return false;
		order.setBookingType(type);
		return true;
	}
}
