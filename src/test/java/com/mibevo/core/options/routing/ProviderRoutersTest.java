/*
 * Loads provider RTBANK and its interfaces and routing rules into the reference-data tables from
 * text messages, then checks which interface the option router and the cash router pick. Each rule
 * names an interface and an ordering position, and may carry criteria. A router tries its valid
 * rules in position order, and where() prints the result as interface@position, with " default"
 * when no rule matched. The option router takes a flag for routing after a reject, and only that
 * router falls back to a default interface. The cash router takes a starting position and has no
 * default.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.applications.options.quoterouter.OptionProviderRouter;
import com.mibevo.core.applications.options.quoterouter.OptionProviderRoutingResult;
import com.mibevo.core.applications.options.quoterouter.ProviderRouter;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.referencedata.OptionProviderInterfaces;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderInterfaces;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.regulatory.enums.RegVenue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The option and cash routers of provider RTBANK (701), over rules loaded into the tables from
 * reference-data messages. Interfaces: 1 auto and default, 2 manual, 3 auto on the MTF.
 */
class ProviderRoutersTest {

	@BeforeAll
	static void loadReferenceData() {
		// Ignore is turned off on each of the five tables before the text messages are published
		// into them.
		for (RefDataBase t : new RefDataBase[] { Providers.instance(), OptionProviderInterfaces.instance(),
				ProviderInterfaces.instance(), OptionProviderRoutingRules.instance(), ProviderRoutingRules.instance() })
			t.setIgnore(false);
		// Every text must decode, including the bad rules; the routers drop those later, as their
		// rule counts show.
		for (String text : new String[] { "21010 5700=RTBANK|5701:L=701",
				"21014 5720=RT-API|5721:L=701|5722:I=1|5723=Y|5724=N|5725=1",
				"21014 5720=RT-DESK|5721:L=701|5722:I=2|5723=N|5724=Y|5725=2",
				"21014 5720=RT-MTF|5721:L=701|5722:I=3|5723=N|5724=N|5725=3",
				"21016 5730=RTBANK|5731:I=1|5732=RT-CASH|5733=N|5734=N",
				"21016 5730=RTBANK|5731:I=2|5732=RT-VOICE|5733=Y|5734=N",
				"21016 5730=RTBANK|5731:I=3|5732=RT-CASH-MTF|5733=N|5734=Y",
				// option rules: interface, position, activation, criteria; the last one is bad
				"21018 9100:L=7101|9101:L=701|9102:I=2|9103:I=1|9104=FOLLOWING_REJECT|9107=ACME",
				"21018 9100:L=7102|9101:L=701|9102:I=1|9103:I=2|9104=PRIOR_TO_REJECT|9107=ACME|9110=EURUSD",
				"21018 9100:L=7103|9101:L=701|9102:I=3|9103:I=3|9110=EURUSD",
				"21018 9100:L=7104|9101:L=701|9102:I=1|9103:I=4|9114=ASIAN",
				// cash rules: interface, position, criteria; the last one is bad
				"21022 9200:L=7201|9201=RTBANK|9202:I=1|9203:I=1|9205=ACME|9213=SendDetails",
				"21022 9200:L=7202|9201=RTBANK|9202:I=2|9203:I=2|9206=EURUSD",
				"21022 9200:L=7203|9201=RTBANK|9202:I=3|9203:I=3|9206=EURUSD",
				"21022 9200:L=7204|9201=RTBANK|9202:I=9|9203:I=4|9206=GBPJPY",
				"21022 9200:L=7205|9201=RTBANK|9202:I=1|9203:I=5|9207=<" })
			assertNotNull(TestRefData.publish(text), text);
	}

	/**
	 * Builds an order with one structure and one bare leg; only the client and the pair vary.
	 */
	private static OptionOrder order(String client, String ccy1, String ccy2) {
		OptionOrder order = new OptionOrder(ccy1, ccy2);
		order.setClient(client);
		order.addStructure().addOption(new OptionTrade(ccy1, ccy2));
		return order;
	}

	private static String where(OptionProviderRoutingResult r) {
		// For example, RT-API matched by no rule prints as "RT-API@0 default", and no route prints
		// as null.
		return r == null ? null : r.getProviderInterface() + "@" + r.getOrderingPosition() + (r.isDefault() ? " default" : "");
	}

	@Test
	void optionRulesInOrderOfPositionThenTheDefault() {
		// The router gets only provider 701's option rules, and keeps 3 of its 4.
		OptionProviderRouter router = new OptionProviderRouter(701, OptionProviderRoutingRules.instance().getProviderRules(701L));
		assertEquals(3, router.numberOfRules(), "the ASIAN contract rule is dropped");

		OptionOrder acme = order("ACME", "EUR", "USD");
		// For ACME on EURUSD before any reject, the position 1 rule is skipped because it waits
		// for a reject, so position 2 wins.
		assertEquals("RT-API@2", where(router.routeOrder(acme, false)), "1 waits for a reject, 3 comes later");
		assertEquals("RT-DESK@1", where(router.routeOrder(acme, true)), "after a reject");
		OptionOrder other = order("OTHER", "EUR", "USD");
		assertEquals("RT-MTF@3", where(router.routeOrder(other, false)), "1 and 2 name ACME");
		// After a reject, the only rule that matches an order for OTHER on EURUSD points to an
		// auto-priced interface, so there is no route.
		assertNull(router.routeOrder(other, true), "the matching rule is auto priced");
		acme.setVenue(RegVenue.MTF);
		assertEquals("RT-MTF@3", where(router.routeOrder(acme, false)), "RT-API's interface is no MTF member");

		OptionOrder cable = order("OTHER", "GBP", "JPY");
		// No rule names GBPJPY, so the default interface is used, at position 0.
		assertEquals("RT-API@0 default", where(router.routeOrder(cable, false)));
		assertNull(router.routeOrder(cable, true), "the default is auto priced");
		cable.setIsCar(true);
		assertNull(router.routeOrder(cable, false), "no default for CAR");
	}

	@Test
	void cashRulesFromAStartingPositionWithoutDefault() {
		// The cash router is looked up by provider name, not by number.
		ProviderRouter router = new ProviderRouter("RTBANK", ProviderRoutingRules.instance().getInterfacesByProvider("RTBANK"));
		assertEquals(4, router.numberOfRules(), "the '<' amount rule is dropped");

		OptionOrder acme = order("ACME", "EUR", "USD");
		// The second argument is the starting position: 0 searches from the first rule, and 3
		// starts at the rule in position 3.
		assertEquals("RT-VOICE@2", where(router.routeOrder(acme, 0)), "1 is for send details");
		assertEquals("RT-CASH-MTF@3", where(router.routeOrder(acme, 3)));
		acme.setVenue(RegVenue.MTF);
		assertEquals("RT-CASH-MTF@3", where(router.routeOrder(acme, 0)), "RT-VOICE is manual and no MTF member");
		// With a DI request, rule 1's send-details criterion matches, so the search from the start
		// now stops at position 1.
		acme.setRequestDI(true);
		assertEquals("RT-CASH@1", where(router.routeOrder(acme, 0)));

		// Rule 4 matches GBPJPY, but its interface number was never loaded, so the order gets no
		// route.
		assertNull(router.routeOrder(order("ACME", "GBP", "JPY"), 0), "rule 4's interface is unknown");
		assertNull(router.routeOrder(order("ACME", "USD", "CAD"), 0), "no rule, no default");
	}
}
