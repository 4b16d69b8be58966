package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

/**
 * On a known pair, a trade booked to one allocation without an amount books it the whole requested
 * amount, the trade's notional.
 */
public class OptionRequestedAmtModifier implements OptionOrderModifier {

	private final CurrencyPairService pairSvc;

	public OptionRequestedAmtModifier(CurrencyPairService pairSvc) {
		this.pairSvc = pairSvc;
	}

	@Override
	public boolean apply(OptionOrder order) {
		if (pairSvc.getCurrencyPair(order.getCcy1(), order.getCcy2()) == null)
			return false;
		boolean changed = false;
		for (BaseTrade trade : order.getTrades())
			if (trade.getAllocations().size() == 1 && trade.getAllocations().get(0).getAmount() == null
					&& trade.getNotionalAmount() != null) {
				trade.getAllocations().get(0).setAmount(trade.getNotionalAmount().clone());
				changed = true;
			}
		return changed;
	}
}
