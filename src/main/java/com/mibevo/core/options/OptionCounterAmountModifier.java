package com.mibevo.core.options;

import com.mibevo.core.util.FXAPrice;

/**
 * Gives each trade without a counter amount the one its notional and rate make.
 */
public class OptionCounterAmountModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (BaseTrade trade : order.getTrades()) {
			FXAPrice counter = trade.calculateCounterAmount();
			if (trade.getCounterAmount() == null && counter != null && !counter.isNaN()) {
				trade.setCounterAmount(counter);
				changed = true;
			}
		}
		return changed;
	}
}
