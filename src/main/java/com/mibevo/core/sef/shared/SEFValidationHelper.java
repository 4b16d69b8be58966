package com.mibevo.core.sef.shared;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.referencedata.LegalEntities;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.sef.model.SEFVenue;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which of an order's makers may take it on the SEF venue it requests, by the default legal entity
 * of the provider's participant: on a SEF, a SEF member; off it under the Dodd-Frank rules, an
 * entity subject to them.
 */
public class SEFValidationHelper {

	/** The order's SEF venue; NOTSEFAPPLICABLE when it has none. */
	public static SEFVenue getRequestedVenue(OptionOrder order) {
		return order.getSefVenue() != null ? order.getSefVenue() : SEFVenue.NOTSEFAPPLICABLE;
	}

	public static Set<String> findAllProvidersCompatibleWithRequestedVenue(OptionOrder order) {
		SEFVenue venue = getRequestedVenue(order);
		Set<String> compatible = new LinkedHashSet<>();
		for (String maker : order.getMakers()) {
			Participants.ParticipantObj participant = RefDataHelper.lookupParticipantByProviderName(maker);
			LegalEntities.LegalEntityObj entity = participant == null ? null
					: LegalEntities.instance().findDefaultByParticipantId(participant.getId());
			if (!venue.requiresSEFCheck()
					|| entity != null && (venue.isSEF() ? entity.isSEFMember() : entity.isSubjectToDFA()))
				compatible.add(maker);
		}
		return compatible;
	}
}
