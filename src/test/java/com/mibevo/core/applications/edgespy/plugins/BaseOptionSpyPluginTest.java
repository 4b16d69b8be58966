/*
 * Tests BaseOptionSpyPlugin's shared logic through a subclass whose own hooks do nothing: the
 * routing rule text, how makers of each entity type resolve to participants and provider APIs in
 * the test reference data, and the per-request state map. The plug-in's required reference data is
 * set before TestRefData.load runs. The state helper builds an OptionOrder with a request id, an
 * entity type and makers, and wraps it in OptionOrderStateDetails through the plug-in instance.
 */
package com.mibevo.core.applications.edgespy.plugins;

import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.applications.options.quoterouter.OptionProviderRoutingResult;
import com.mibevo.core.busutils.MakerEntityType;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.OptionOrder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;

import static org.junit.jupiter.api.Assertions.*;

/** The option plug-ins' base, through the smallest plug-in, on the stand-in's reference data. */
class BaseOptionSpyPluginTest {

	/**
	 * Group 80 with hooks that do nothing, so only the base class's code is exercised.
	 */
	static class MinimalSpy extends BaseOptionSpyPlugin {
		public byte getMsgGroup() {
			return 80;
		}

		public boolean handleMessage(MessageParser parser, int savePos) {
			return false;
		}

		public void createTable(StringBuilder sb) {
		}

		public void processMessage(String database, Connection conn, MessageParser parser) {
		}
	}

	private static final MinimalSpy spy = new MinimalSpy();

	@BeforeAll
	static void referenceData() throws Exception {
		// Requirements are set first, then the reference data is loaded.
		spy.setRequiredReferenceData();
		TestRefData.load();
	}

	private static BaseOptionSpyPlugin.OptionOrderStateDetails state(long requestId, MakerEntityType type, String... makers) {
		// Both constructor arguments are empty; the tests set only request id, entity type and
		// makers.
		OptionOrder order = new OptionOrder("", "");
		order.setMibevoRequestId(requestId);
		order.setMakerEntityType(type);
		// One setMaker per maker; the details keep them in this order.
		for (String maker : makers)
			order.setMaker(maker);
		// An inner class, so it is created through the plug-in instance.
		return spy.new OptionOrderStateDetails(order);
	}

	private static String describe(BaseOptionSpyPlugin.OptionOrderStateDetails state) {
		StringBuilder sb = new StringBuilder();
		// An unresolved maker shows as "-", the others as maker>participant@providerAPI, with null
		// when there is no API.
		for (BaseOptionSpyPlugin.OptionOrderMakerStateDetails maker : state.getMakerDetails())
			sb.append(sb.length() == 0 ? "" : " ")
					.append(maker == null ? "-" : maker.getMaker() + ">" + maker.getParticipant() + "@" + maker.getProviderAPI());
		return sb.toString();
	}

	@Test
	void routingRuleIsDefOrThePosition() {
		OptionProviderRoutingResult routing = new OptionProviderRoutingResult();
		routing.setOrderingPosition(2);
		// The ordering position as text, unless the result is the default, which gives DEF.
		assertEquals("2", spy.buildRoutingRuleString(routing));
		routing.setDefault(true);
		assertEquals("DEF", spy.buildRoutingRuleString(routing));
	}

	@Test
	void makersResolveToParticipants() {
		// PROVIDER: a maker naming a provider or one of its desks resolves to that participant
		// with no API; an unknown maker stays unresolved.
		assertEquals("BANKA>BANKA@null BANKA-DESK>BANKA@null -",
				describe(state(1, MakerEntityType.PROVIDER, "BANKA", "BANKA-DESK", "BANKB")),
				"a provider, else an interface; BANKB is no participant");
		// PROVIDER_INTERFACE: an interface resolves with itself as the API; a bare participant
		// name does not.
		assertEquals("BANKA-API>BANKA@BANKA-API -",
				describe(state(1, MakerEntityType.PROVIDER_INTERFACE, "BANKA-API", "BANKA")));
		// DEALING_CODE: a known code maps to its participant and API; an unknown code does not.
		assertEquals("ACMEDC>ACME@ACME -", describe(state(1, MakerEntityType.DEALING_CODE, "ACMEDC", "NODC")));
		// PARTICIPANT: the name is taken as its own participant, with no API.
		assertEquals("ANYONE>ANYONE@null", describe(state(1, MakerEntityType.PARTICIPANT, "ANYONE")));
		// No entity type: nothing resolves, but the slot remains.
		assertEquals("-", describe(state(1, null, "BANKA")));
	}

	@Test
	void stateIsKeptPerRequestAndMarkedForUpdate() {
		BaseOptionSpyPlugin.OptionOrderStateDetails first = state(11, MakerEntityType.PROVIDER_INTERFACE, "BANKA-API");
		// stateDetails is filled directly, keyed by request id.
		spy.stateDetails.put(first.getMibevoRequestId(), first);
		spy.stateDetails.put(12L, state(12, MakerEntityType.PROVIDER_INTERFACE, "BANKA-DESK"));
		assertSame(first, spy.getExistingOrderState(11));
		assertNull(spy.getExistingOrderState(13));
		// A new state and each of its makers start marked for a database update.
		assertTrue(first.isDbUpdateRequired());
		assertTrue(first.getMakerDetails()[0].isDbUpdateRequired());

		// Executing maker, quote count and rule are given by participant, BANKA, and land on the
		// maker that resolved to it, BANKA-API.
		first.setExecutingMaker("BANKA");
		first.incrementMakerQuoteCount("BANKA");
		first.setProviderRule("BANKA", "DEF");
		assertEquals("BANKA-API", first.getExecutingMaker(), "the maker, found by its participant");
		assertEquals(1, first.getMakerDetails()[0].getQuoteCount());
		assertEquals("DEF", first.getMakerDetails()[0].getProviderRule());
		// Counts are kept per request: request 12's maker still has none.
		assertEquals(0, spy.getExistingOrderState(12).getMakerDetails()[0].getQuoteCount());
		first.setExecutingMaker("BANKB");
		// A participant that no maker resolves to clears the executing maker.
		assertNull(first.getExecutingMaker());
	}
}
