/*
 * Reads reference data through each table's lookups after it has travelled over the bus. Setup
 * starts a ScreamServer on a free local port, publishes each line of the reference data file,
 * connects a BaseCoreApp client on the same Multiplexor, and waits for the recovery callback
 * before any test runs. The table singletons are switched on before anything is published, so they
 * take the rows as they arrive, and the tests then only query them. The multiplexor is stopped
 * once all tests finish.
 */
package com.mibevo.core.referencedata;

import bus.ScreamServer;
import com.mibevo.core.applications.BaseCoreApp;
import com.mibevo.core.busutils.ProductType;
import com.mibevo.core.busutils.RoutingRuleActivationType;
import com.mibevo.core.messages.MessageListener;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.oms2.EWFUser;
import com.mibevo.core.oms2.IDMUser;
import com.mibevo.core.oms2.managers.AdminRefDataManager;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.mtf.MifidUtil;
import com.mibevo.regulatory.enums.MTFTradeCapacity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The stand-in's reference data, published on the bus, read through each table's lookups. */
class RefDataBusTest {

	private static Multiplexor mux;

	/**
	 * The tables in this array are switched on in the static initializer, when the class loads,
	 * and usersGatewaysAndRoutes checks that each of them received rows.
	 */
	private static final RefDataBase[] KEYED = { OptionProviders.instance(), OptionProviderCuts.instance(),
			OptionProviderLocations.instance(), OptionCurrencyPairs.instance(), OptionStructureTypes.instance(),
			OptionUsersProviders.instance(), ProviderBranches.instance(), ProvidersAccounts.instance(),
			UsersAccounts.instance(), Customers.instance(), CustomersUDDs.instance(), DealingCodes.instance(),
			GlobalPreference.instance(), HolidayCalendars.instance(), LimitSets.instance(), LimitSetLimits.instance(),
			LimitSetsUsers.instance(), CCYPairs.instance() };

	/**
	 * The tables in this array are switched on at the start of publish, before the server
	 * publishes anything.
	 */
	private static final RefDataBase[] TABLES = { Accounts.instance(), Participants.instance(),
			LegalEntities.instance(), BreakAccounts.instance(), AllocTemplates.instance(), Providers.instance(),
			OptionProviderInterfaces.instance(), ProviderInterfaces.instance(), OptionProviderRoutingRules.instance(),
			ProviderRoutingRules.instance(), OptionProviderPipData.instance(), OptionExpiryCuts.instance(),
			OptionRFQTimeouts.instance(), EnvProperties.instance(), Currencies.instance(), CurrencyDates.instance(),
			Gateways.instance(), RouteTable.instance(), UsiNamespace.instance(), UserPreferences.instance() };

	static {
		for (RefDataBase t : KEYED)
			t.setIgnore(false);
	}

	@BeforeAll
	static void publish() throws Exception {
		for (RefDataBase t : TABLES)
			t.setIgnore(false);
		AdminRefDataManager.getAllParticipantsWithIDM(); // switches the admin tables on
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed at once so the bus
		// server can listen on that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		mux = new Multiplexor("refdata-test");
		ScreamServer server = new ScreamServer(mux);
		server.listen(new CoreURL("scream://127.0.0.1:" + port));
		// The path is relative to the working directory; blank lines and lines starting with "#"
		// are skipped.
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt")))
			if (!line.isBlank() && !line.startsWith("#"))
				server.publishText(line);
		// Only onRecovered does anything in this listener; it releases the latch that setup waits
		// on.
		CountDownLatch recovered = new CountDownLatch(1);
		BaseCoreApp app = new BaseCoreApp(mux, CommandTree.getRoot(), "refdata");
		app.setMessageListener(new MessageListener() {
			public void onMessage(ByteArray msg) {
			}

			public void onStartOfSession(String session) {
			}

			public void onEndOfSession(String session) {
			}

			public void onConnect() {
			}

			public void onDisconnect() {
			}

			public void onRecovered() {
				recovered.countDown();
			}

			public void onTimeout() {
			}

			public String getName() {
				return "refdata";
			}
		});
		app.connect(new CoreURL("scream://127.0.0.1:" + port), "refdata", null);
		mux.start();
		// Setup fails if recovery is not signalled within five seconds of starting the
		// multiplexor.
		assertTrue(recovered.await(5, TimeUnit.SECONDS));
	}

	@AfterAll
	static void stop() {
		mux.stop();
	}

	@Test
	void accountsByNameIdAndLongName() {
		Accounts accounts = Accounts.instance();
		assertEquals("ACME", accounts.get("ACME-1").getCustomer());
		assertEquals("ACME-2", accounts.findAccountByAccountId(2).getAccount());
		// Two accounts share this long name.
		assertEquals(2, accounts.findAccountsByLongName("Acme Fund").size());
		assertTrue(accounts.getAllAccountLongNames().contains("Acme Treasury"));
		assertTrue(accounts.get("ACME-1").isOptionsEnabled());
		assertFalse(accounts.get("ACME-3").isOptionsEnabled());
	}

	@Test
	void accountFlagsCombineWithTheLegalEntity() {
		Accounts.AccountObj one = Accounts.instance().get("ACME-1");
		Accounts.AccountObj two = Accounts.instance().get("ACME-2");
		Accounts.AccountObj three = Accounts.instance().get("ACME-3");
		assertTrue(one.isSubjectToDFA());
		assertFalse(two.isSubjectToDFA());
		assertTrue(three.isSubjectToDFA()); // unset: the default entity's
		assertTrue(one.isSEFMember());
		assertTrue(two.isSEFMember()); // S counts as a member
		assertTrue(one.isAccOrEntityMtfMember());
		assertFalse(two.isAccOrEntityMtfMember());
		// For this LEI the account is not an MTF member but is an off-venue member.
		assertFalse(two.isAccOrEntityMtfMember("5493000ACME00000002"));
		assertTrue(two.isAccOrEntityOffVenueMember("5493000ACME00000002"));
		assertFalse(two.isAccOrEntityHasEue());
		assertFalse(three.isAccOrEntityHasEue());
	}

	@Test
	void participantsAndLegalEntities() {
		Participants.ParticipantObj acme = Participants.instance().findByCustomerName("ACME");
		assertEquals(101, acme.getId());
		assertEquals("NFC", Participants.instance().findByName("ACME").getFinancialEntityDefinition());
		assertEquals("5493000ACME00000001", LegalEntities.instance().findDefaultByParticipantId(101).getLEI());
		assertTrue(LegalEntities.instance().findByLei("5493000ACME00000002").isEndUserExemption());
	}

	@Test
	void breakAccountsByProviderAndCustomer() {
		BreakAccounts.BreakAccountsObj brk = BreakAccounts.instance().get("BANKA", "ACME");
		assertEquals("ACME-1", brk.getAccount());
		assertTrue(brk.isStatusActive());
		// The key order is provider then customer; swapping them finds nothing.
		assertNull(BreakAccounts.instance().get("ACME", "BANKA"));
	}

	@Test
	void templatesPerCustomer() {
		AllocTemplates templates = AllocTemplates.instance();
		assertEquals(2, templates.getAllTemplatesForCustomer(101).size());
		assertEquals(7002, templates.getTemplate(101, "Thirds").getTemplateId());
		assertTrue(templates.getTemplate(101, "Thirds").isByLeg());
		assertEquals("Half each", templates.get(101, 7001).getTemplateName());
		// Templates are keyed by customer id. An unknown customer gives null for a single template
		// and null, not an empty list, for the whole list.
		assertNull(templates.get(201, 7001));
		assertNull(templates.getAllTemplatesForCustomer(201));
	}

	@Test
	void adminUsersAndAssociations() {
		assertNotNull(AdminUsers.instance().getIDMUserFromAdminID("I1"));
		// An admin id that belongs to an EWF user finds no IDM user; each kind of user is looked
		// up on its own.
		assertNull(AdminUsers.instance().getIDMUserFromAdminID("U1"));
		assertNotNull(AdminUsers.instance().getEWFUserFromAdminID("U1"));
		// The association can be read both ways, from the user's admin id to the default IDM id
		// and back.
		assertEquals("I1", AdminAssocs.instance().getDefaultIDMId("U1"));
		assertEquals("U1", AdminAssocs.instance().getMibevoUserFromDefaultIDM("I1"));
	}

	@Test
	void adminRefDataManagerBuildsUsersFromTheAdminTables() {
		assertTrue(AdminRefDataManager.canSelectIDM("ACME"));
		assertFalse(AdminRefDataManager.canSelectIDM("BANKA"));
		assertTrue(AdminRefDataManager.getAllParticipantsWithIDM().contains("G1"));
		assertEquals(Set.of("I1"), AdminRefDataManager.getAllIDMInParticipant("G1"));

		IDMUser idm = AdminRefDataManager.getIDMUser("I1");
		assertEquals("Jane Smith", idm.getDisplayName());
		assertEquals("TP-1", idm.getThirdPartyReference());
		assertEquals("I1", AdminRefDataManager.getIDMUserFromDisplayName("Jane Smith").getAdminID());
		assertEquals("I1", AdminRefDataManager.getIDMUserFromMibevoUser("jane").getAdminID());

		EWFUser ewf = AdminRefDataManager.getEWFUserFromMibevoUser("jane");
		assertEquals("U1", ewf.getAdminID());
		assertEquals("jane", ewf.getUserName());
		assertEquals("TP-9", ewf.getThirdPartyReference());
		assertEquals("HR", ewf.getThirdPartyReferenceSource());
		Set<EWFUser> inGroup = AdminRefDataManager.getAllEWFUserInParticipant("G1", new HashSet<>());
		assertEquals("U1", inGroup.iterator().next().getAdminID());
		// An EWF admin id is not found as an IDM user through the manager either.
		assertNull(AdminRefDataManager.getIDMUser("U1"));
	}

	@Test
	void providersAndTheirInterfaces() {
		assertEquals(201, Providers.instance().get("BANKA").getProviderId());
		assertEquals(2, OptionProviderInterfaces.instance().getByProviderId(201).size());
		// An unknown provider id gives null rather than an empty list.
		assertNull(OptionProviderInterfaces.instance().getByProviderId(999));
		OptionProviderInterfaces.OptionProviderInterfaceObj api = OptionProviderInterfaces.instance().get("BANKA-API");
		assertTrue(api.isDefault());
		assertFalse(api.isManual());
		assertEquals("1", api.getPomsInterfaceId());
		ProviderInterfaces.ProviderInterfaceObj voice = ProviderInterfaces.instance().getByProviderAndInterfaceId("BANKA", 2);
		assertEquals("BANKA-VOICE", voice.getName());
		assertTrue(voice.isManual());
		assertFalse(voice.isMtfMember());
		// Pip data is keyed by provider and pair joined with a colon.
		assertEquals(5, OptionProviderPipData.instance().get("BANKA:EURUSD").getHedgePipSize());
		assertEquals(45, OptionRFQTimeouts.instance().get("ACME").getTimeout());
		// Looking up the same cut twice gives equal objects; different cuts are unequal.
		assertEquals(OptionExpiryCuts.instance().get("NY10"), OptionExpiryCuts.instance().get("NY10"));
		assertNotEquals(OptionExpiryCuts.instance().get("NY10"), OptionExpiryCuts.instance().get("TOK15"));
	}

	@Test
	void routingRulesPerProvider() {
		OptionProviderRoutingRules option = OptionProviderRoutingRules.instance();
		assertEquals(Set.of(201L, 202L), option.getAllProviderIds());
		assertEquals(2, option.getProviderRules(201L).size());
		OptionProviderRoutingRules.OptionProviderRoutingRuleObj first = option.get("1");
		assertEquals("EURUSD", first.getCcyPair());
		assertEquals("08:00", first.getFromTime());
		assertEquals(RoutingRuleActivationType.FOLLOWING_REJECT, option.get("2").getActivationType());
		// A rule with no activation type gives null.
		assertNull(option.get("3").getActivationType());

		ProviderRoutingRules cash = ProviderRoutingRules.instance();
		assertEquals(Set.of("BANKA"), cash.getAllProvidersWithRules());
		ProviderRoutingRules.ProviderRoutingRulesObj spot = cash.get("11");
		assertTrue(cash.getInterfacesByProvider("BANKA").contains(spot));
		assertEquals(ProviderRoutingRules.Protocol.ClassicRFQ, spot.getProtocol());
		assertEquals(ProviderRoutingRules.Allocation.Single, spot.getAllocation());
		assertEquals(ProductType.SPOT, spot.getProduct());
		assertEquals(5000000.0, spot.getAmount());
		// The cash rules hold times as integers in hhmm form, and -1 where no time is set.
		assertEquals(800, spot.getFromTime());
		assertEquals(-1, cash.get("12").getFromTime());
		// Noon today in the system time zone, as epoch milliseconds. It falls inside 800 to 1700,
		// while six hours later, 18:00, falls outside.
		long noon = java.time.LocalDate.now().atTime(12, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertTrue(ProviderRoutingRules.ProviderRoutingRulesObj.isWithinTime(noon, 800, 1700));
		assertFalse(ProviderRoutingRules.ProviderRoutingRulesObj.isWithinTime(noon + 6 * 3600000, 800, 1700));
		// With both bounds at -1 there is no window, so any time passes.
		assertTrue(ProviderRoutingRules.ProviderRoutingRulesObj.isWithinTime(noon, -1, -1));
	}

	@Test
	void currenciesAndDates() {
		assertTrue(Currencies.instance().get("EUR").isBisCurr());
		assertFalse(((Currencies.Currency) Currencies.instance().get("TRY")).isBisCurr());
		// The default key's date is held as an epoch day, here that of 2026-12-17; a pair with no
		// entry gives 0.
		assertEquals(java.time.LocalDate.of(2026, 12, 17).toEpochDay(),
				CurrencyDates.instance().getTodayDate(CurrencyDates.DEFAULT));
		assertEquals(0, CurrencyDates.instance().getTodayDate("GBPJPY"));
	}

	@Test
	void usersGatewaysAndRoutes() {
		for (RefDataBase t : KEYED)
			assertTrue(t.size() > 0, t.getName());
		assertNotNull(UsersAccounts.instance().get("jane:ACME-1"));
		assertEquals("theme=dark", UserPreferences.instance().get("jane").getPreferences());
		assertEquals("BANKA-GROUP", ((Gateways.Gateway) Gateways.instance().get("BANKA-GW")).getProviderName());
		assertEquals("BANKA-TWAP", RouteTable.instance().findRoute("ACME", "BANKA", '2', "TWAP").getProviderName());
		// VWAP still finds a route for BANKA, which has a provider user id, but no route for
		// BANKB.
		RouteTable.RouteObj any = RouteTable.instance().findRoute("ACME", "BANKA", '2', "VWAP");
		assertEquals("algo-user", any.getProviderUserId());
		assertNull(RouteTable.instance().findRoute("ACME", "BANKB", '2', "VWAP"));
	}

	@Test
	void mifidPropertiesAndIdentifiers() {
		assertTrue(MifidUtil.isMTFEnabled());
		assertEquals("5493000ACME00000001", MifidUtil.getCustomerLEI("ACME"));
		assertNull(MifidUtil.getCustomerLEI("NOBODY"));
		assertEquals("MIBEVONSF01234500", MifidUtil.getUSI(12345));
		assertEquals("MIBEVONSF012345000000", MifidUtil.getAllocUSI(12345));
		// An id of 0 gives no USI.
		assertNull(MifidUtil.getUSI(0));
		assertEquals("A", MifidUtil.translateCapacity(MTFTradeCapacity.AOTC));
		// A null capacity gives null.
		assertNull(MifidUtil.translateCapacity(null));
	}
}
