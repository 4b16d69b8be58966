package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.options.OptionSubStrategy;

/**
 * A structure that names no sub-strategy is of vanilla options, the only contracts there are.
 */
public class OptionSubStrategyModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (int s = 0; s < order.numberOfStructures(); s++)
			if (order.getStructure(s).getSubStrategy() == null) {
				order.getStructure(s).setSubStrategy(OptionSubStrategy.VANILLA);
				changed = true;
			}
		return changed;
	}
}
