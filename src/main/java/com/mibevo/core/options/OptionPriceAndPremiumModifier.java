package com.mibevo.core.options;

/**
 * Gives each leg, on each side, the price that its total premium makes, or the premium that its
 * price makes, where it has only one.
 */
public class OptionPriceAndPremiumModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (int s = 0; s < order.numberOfStructures(); s++)
			for (int i = 0; i < order.getStructure(s).size(); i++)
				for (PriceSide side : PriceSide.values())
					changed |= order.getStructure(s).getPricedTrade(i).fillPriceOrPremium(side);
		return changed;
	}
}
