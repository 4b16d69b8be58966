package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

/**
 * A spot hedge settles at spot, so the value dates of the hedges of a spot-hedged order are
 * cleared.
 */
public class OptionClearTenorModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (int h = 0; order.getHedgeType() == OptionHedgeType.SPOT && h < order.numberOfHedges(); h++)
			if (order.getHedgeTrade(h).getValueDate().isValid()) {
				order.getHedgeTrade(h).setValueDate(new DiscreteDate());
				changed = true;
			}
		return changed;
	}
}
