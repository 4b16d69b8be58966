/*
 * Runs two order modifiers on the valid order from OptionOrderValidatorTest, after loading
 * reference data once for the class. The trade date modifier fills an unset trade date from the
 * currency pair's calendar, or from the default calendar when the pair has none, and leaves a set
 * date alone. The SEF fields modifier uses participant B to fill in the maker's branch, financial
 * entity and LEI and to pick the reporting party on each leg. A static switch makes the first
 * leg's reporting party apply to every leg.
 */
package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.options.*;
import com.mibevo.core.options.validation.OptionOrderValidatorTest;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.ProviderBranches;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The modifiers that the quote router's chain names, on the stand-in reference data. */
class RfqPreprocessorTest {

	@BeforeAll
	static void loadReferenceData() throws Exception {
		RefDataCurrencyPairService.getInstance();
		// Ignore is turned off on the participant and branch tables before the validator test
		// loads its data into them.
		Participants.instance().setIgnore(false);
		ProviderBranches.instance().setIgnore(false);
		OptionOrderValidatorTest.loadReferenceData();
	}

	@Test
	void tradeDateComesFromThePairOrTheDefaultCalendar() {
		OptionOrder order = OptionOrderValidatorTest.goodOrder();
		// An empty DiscreteDate counts as unset, so the modifier fills it and returns true.
		order.getPricingParams().setTradeDate(new DiscreteDate());
		assertTrue(new OptionTradeDateModifer().apply(order));
		assertEquals("20261218", order.getPricingParams().getTradeDate().toString(), "EURUSD's today");

		// With TRY as the second currency, the date comes from the default calendar, one day
		// before the EURUSD date.
		order.setCcy2("TRY");
		order.getPricingParams().setTradeDate(new DiscreteDate());
		new OptionTradeDateModifer().apply(order);
		assertEquals("20261217", order.getPricingParams().getTradeDate().toString(), "the DEFAULT today");

		// No reset this time: a date that is already set and valid is kept.
		new OptionTradeDateModifer().apply(order);
		assertEquals("20261217", order.getPricingParams().getTradeDate().toString(), "a valid date stays");
	}

	@Test
	void makerSefFieldsForAKnownAndAnUnknownParticipantB() {
		OptionOrder order = OptionOrderValidatorTest.goodOrder();
		// The option leg is made a bid and the hedge an ask, so the reporting party for each is
		// chosen from a different side.
		order.getStructure(0).getOption(0).setSide(PriceSide.BID);
		BaseTrade hedge = new BaseTrade("USD", "EUR");
		hedge.setSide(PriceSide.ASK);
		order.addHedgeTrade(hedge);
		OptionMakerSEFFieldsModifier modifier = new OptionMakerSEFFieldsModifier();
		// Without participant B, apply returns false and no reporting party is set.
		assertFalse(modifier.apply(order), "no participant B");
		assertNull(order.getStructure(0).getOption(0).getReportingParty());

		order.setParticipantB("BANKA");
		assertTrue(modifier.apply(order));
		assertEquals("LDN", order.getMakerBranch());
		assertEquals("FC", order.getMakerFinancialEntityDef());
		assertEquals("5493000BANKA0000001", order.getProviderLEI());
		assertEquals(MakerTaker.TAKER, order.getStructure(0).getOption(0).getReportingParty(), "the taker sells");
		assertEquals(MakerTaker.TAKER, hedge.getReportingParty(), "the taker sells EUR, first by name");

		order.setParticipantB("NOBANK");
		order.getStructure(0).getOption(0).setSide(PriceSide.ASK);
		// The switch is static and shared by every order, so it is switched off again in finally,
		// even if the check fails.
		OptionMakerSEFFieldsModifier.setSameReportingPartyAllLegs(true);
		try {
			assertTrue(modifier.apply(order));
		} finally {
			OptionMakerSEFFieldsModifier.setSameReportingPartyAllLegs(false);
		}
		// An unknown participant still makes apply return true, but the maker values from BANKA
		// stay as they were.
		assertEquals("5493000BANKA0000001", order.getProviderLEI(), "an unknown name keeps the values");
		assertEquals("LDN", order.getMakerBranch());
		// With the leg now an ask, the maker reports, and the switch copies that choice to the
		// hedge.
		assertEquals(MakerTaker.MAKER, order.getStructure(0).getOption(0).getReportingParty());
		assertEquals(MakerTaker.MAKER, hedge.getReportingParty(), "the first leg's for all");
	}
}
