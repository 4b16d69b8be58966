package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.busutils.TradeSource;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

import java.util.Set;

/**
 * A call-out is made by one provider's desk, so it goes to that provider only: participant B is
 * the provider whose user entered it, unless named, and it is the only maker.
 */
public class OptionCalloutOrderModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		if (order.getSource() != TradeSource.CALLOUT)
			return false;
		boolean changed = false;
		if (order.getParticipantB() == null && OptionTradeSourceModifier.getCalloutProvider(order.getUser()) != null) {
			order.setParticipantB(OptionTradeSourceModifier.getCalloutProvider(order.getUser()));
			changed = true;
		}
		if (order.getParticipantB() != null && !order.getMakers().equals(Set.of(order.getParticipantB()))) {
			order.clearMakers();
			order.setMaker(order.getParticipantB());
			changed = true;
		}
		return changed;
	}
}
