package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionParticipantAModifier;

/**
 * Names both parties: the taker as OptionParticipantAModifier does, and the maker (participant B)
 * after the order's only maker, when it has one and no participant B.
 */
public class OptionParticipantNameModifier extends OptionParticipantAModifier {

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = super.apply(order);
		if (order.getParticipantB() == null && order.getMakers().size() == 1) {
			order.setParticipantB(order.getMakers().iterator().next());
			changed = true;
		}
		return changed;
	}
}
