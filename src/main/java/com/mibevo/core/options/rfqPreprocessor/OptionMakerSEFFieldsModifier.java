package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.options.OptionOrderUtils;
import com.mibevo.core.options.OptionProviderBranchModifier;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.referencedata.Participants;

/**
 * Stamp the Maker SEF fields on each trade in the Option Order.
 * 
 *
 */
public class OptionMakerSEFFieldsModifier implements OptionOrderModifier {

	// Flag to control whether or not to set the SEF reportingParty on each leg to be the SAME or VARIOUS.
	private static boolean sameReportingPartyAllLegs = false; 


	/**
	 * The flag is static, so its value is shared by every instance and applies to all orders
	 * processed after it changes.
	 */
	public static boolean isSameReportingPartyAllLegs() {
		return sameReportingPartyAllLegs;
	}

	public static void setSameReportingPartyAllLegs(boolean sameReportingPartyAllLegs) {
		OptionMakerSEFFieldsModifier.sameReportingPartyAllLegs = sameReportingPartyAllLegs;
	}

	/**
	 * Stamps the maker branch, financial entity definition, LEI and reporting party on every
	 * option and hedge leg. The branch is set first. The entity fields are set only when the
	 * participant name is found, so an unknown name keeps any values already on the order.
	 */
	public static void setMakerFields(OptionOrder order, String participantBName) {
		// Set the Maker Branch
		OptionProviderBranchModifier.doApply(order, participantBName);

		// Set the FED if possible
		Participants.ParticipantObj makerObj = Participants.instance().findByName(participantBName);
		if (makerObj != null) {
			String fedName = makerObj.getFinancialEntityDefinition();
			order.setMakerFinancialEntityDef(fedName);
			// Set the provider LEI from the Participant
			order.setProviderLEI(makerObj.getLEI());
		}

		// When false, each leg gets its own reporting party from its side, and hedges also use
		// their currency pair.
		if (!sameReportingPartyAllLegs) {
			// Now set the ReportingParty on each option leg
			for (int i = 0; i < order.numberOfStructures(); i++) {
				OptionStructure structure = order.getStructure(i);
				int structureSize = structure.size();
				for (int optionTradeIndex = 0; optionTradeIndex < structureSize; optionTradeIndex++) {
					OptionTrade trade = structure.getOption(optionTradeIndex);

					// Calculate the reporting party using the utility function
					MakerTaker reportingParty = OptionOrderUtils.calculateOptionReportingParty(order.getParticipantA(),participantBName, trade.getSide());
					trade.setReportingParty(reportingParty);
				}
			}
			// Now set the ReportingParty on each Hedge leg
			for (int j = 0; j < order.numberOfHedges(); j++) {
				BaseTrade hedge = order.getHedgeTrade(j);
				MakerTaker reportingParty = OptionOrderUtils.calculateNDFReportingParty(order.getParticipantA(),participantBName, hedge.getSide(),hedge.getCcy1(),hedge.getCcy2());
				hedge.setReportingParty(reportingParty);
			}
		}
		else {
			// Now set the ReportingParty on each option leg
			OptionTrade trade = OptionOrderUtils.getFirstTrade(order);
			MakerTaker reportingParty = OptionOrderUtils.calculateOptionReportingParty(order.getParticipantA(),participantBName, trade.getSide());
			for (int i = 0; i < order.numberOfStructures(); i++) {
				OptionStructure structure = order.getStructure(i);
				int structureSize = structure.size();
				for (int optionTradeIndex = 0; optionTradeIndex < structureSize; optionTradeIndex++) {
					structure.getOption(optionTradeIndex).setReportingParty(reportingParty);
				}
			}
			// Now set the ReportingParty on each Hedge leg
			for (int j = 0; j < order.numberOfHedges(); j++) {
				BaseTrade hedge = order.getHedgeTrade(j);
				hedge.setReportingParty(reportingParty);
			}
		}
	}

	public OptionMakerSEFFieldsModifier() {
	}

	@Override
	public boolean apply(OptionOrder order) {
		// With no participant B the order is left untouched and false is returned.
		boolean isMod = false;
		String participantB = order.getParticipantB();
		if (participantB != null) {
			setMakerFields(order, participantB);
			isMod = true;
		}
		return isMod;
	}
}
