package com.mibevo.core.options;

import com.mibevo.core.referencedata.Participants;

/**
 * Names the taker (participant A) after the participant of the order's client, when it has none.
 */
public class OptionParticipantAModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		Participants.ParticipantObj taker = order.getClient() == null ? null
				: Participants.instance().findByCustomerName(order.getClient());
		if (order.getParticipantA() != null || taker == null)
			return false;
		order.setParticipantA(taker.name());
		return true;
	}
}
