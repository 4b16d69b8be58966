package com.mibevo.core.options.validation;

import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;

/**
 * The side of a delta hedge follows from the options' delta, which only pricing gives: a hedged
 * order whose hedges are missing, or lack a side, is priced before it is validated, and refused
 * when the pricing failed.
 */
public class CalculatedDeltaHedgeSideValidationRule {

	public static boolean needToPriceOrderFirst(OptionOrder order) {
		if (order.getHedgeType() == null || order.getHedgeType() == OptionHedgeType.NONE)
			return false;
		boolean missingSide = order.numberOfHedges() == 0;
		for (int h = 0; h < order.numberOfHedges(); h++)
			missingSide |= order.getHedgeTrade(h).getSide() == null;
		return missingSide;
	}
}
