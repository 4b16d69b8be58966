/*
 * Checks routing criteria one by one, then whole option rules, against orders built in the test.
 * rule() turns a line of text into a message and decodes it into a reference-data table, which
 * gives the rule objects that criteria and routers read. The tables are shared singletons, so each
 * test reuses rule ID 901, and after each test that ID is decoded again into both rule tables. A
 * criterion must have parseRule called before evaluate. A bad value makes parseRule, or the
 * building of a rule, throw IllegalArgumentException with a message that names the field.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.applications.options.quoterouter.OptionProviderRoutingRule;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.options.Contract;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStrategy;
import com.mibevo.core.options.OptionStrikeType;
import com.mibevo.core.options.OptionSubStrategy;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.SolveForField;
import com.mibevo.core.options.iqRates.CCYPair;
import com.mibevo.core.options.iqRates.Instrument;
import com.mibevo.core.options.iqRates.LiveRateBlenderCache;
import com.mibevo.core.options.iqRates.SimpleQuote;
import com.mibevo.core.referencedata.CCYPairs;
import com.mibevo.core.referencedata.OptionExpiryCuts;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.regulatory.enums.RegVenue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/** The routing criteria that the options model lets run, set up from option and cash rules. */
class RoutingCriteriaTest {

	private static RefDataObj rule(RefDataBase table, String text) {
		// Ignore is turned off on the table first, so the message is decoded and not skipped.
		table.setIgnore(false);
		MessageBuilder b = new MessageBuilder("test");
		MsgTextParser.parse(text, b);
		b.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(b.getBuffer());
		// The decoded object is returned for the caller to cast to the rule type of that table.
		return table.decodeMessage(p);
	}

	private static OptionProviderRoutingRules.OptionProviderRoutingRuleObj option(String criteria) {
		// Every option rule here has ID 901 and provider 201; the caller adds only the criteria
		// fields.
		return (OptionProviderRoutingRules.OptionProviderRoutingRuleObj) rule(OptionProviderRoutingRules.instance(),
				"21018 9100:L=901|9101:L=201|" + criteria);
	}

	private static OptionOrder order(String client, String ccy1, String ccy2, Contract contract, String account) {
		OptionOrder order = new OptionOrder(ccy1, ccy2);
		order.setClient(client);
		OptionTrade leg = new OptionTrade(ccy1, ccy2);
		leg.setContract(contract);
		OptionTrade.OptionAllocation a = leg.createAllocation();
		a.setAccount(account);
		// setOptionAllocation gives the leg exactly one allocation, in the given account.
		leg.setOptionAllocation(a);
		order.addStructure().addOption(leg);
		return order;
	}

	@AfterEach
	void removeTheRules() {
		// Runs after every test, so rule 901 in both tables is decoded again with this text before
		// the next test.
		rule(OptionProviderRoutingRules.instance(), "21018 9100:L=901|29206=N");
		rule(ProviderRoutingRules.instance(), "21022 9200:L=901|29206=N");
	}

	@Test
	void eachCriterionMatchesWhatItsRuleNames() {
		OptionOrder acme = order("ACME", "EUR", "USD", Contract.EUROPEAN, "ACME-2");
		OptionOrder other = order("OTHER", "GBP", "JPY", Contract.AMERICAN, "OTHER-1");

		OptionProviderRoutingRuleCriteria customer = new OptionCustomerRoutingCriteria();
		// The list has a space after its comma and still matches ACME.
		customer.parseRule(option("9107=ACME, BETA"));
		assertTrue(customer.evaluate(acme));
		assertFalse(customer.evaluate(other));

		OptionProviderRoutingRuleCriteria pair = new OptionCcyPairRoutingCriteria();
		pair.parseRule(option("9110=EURUSD"));
		assertTrue(pair.evaluate(acme));
		assertFalse(pair.evaluate(other));
		OptionProviderRoutingRuleCriteria currency = new OptionCcyPairRoutingCriteria();
		// A single currency as the pair criterion matches any pair that contains it, so JPY
		// matches GBPJPY but not EURUSD.
		currency.parseRule(option("9110=JPY"));
		assertTrue(currency.evaluate(other));
		assertFalse(currency.evaluate(acme));

		OptionProviderRoutingRuleCriteria account = new OptionAccountRoutingCriteria();
		account.parseRule(option("9108=ACME-2"));
		assertTrue(account.evaluate(acme));
		assertFalse(account.evaluate(other));

		OptionProviderRoutingRuleCriteria contracts = new OptionContractsRoutingCriteria();
		contracts.parseRule(option("9114=EUROPEAN"));
		assertTrue(contracts.evaluate(acme));
		assertFalse(contracts.evaluate(other));
		OptionProviderRoutingRuleCriteria bad = new OptionContractsRoutingCriteria();
		// The contracts criterion rejects a list that includes ASIAN by throwing.
		assertThrows(IllegalArgumentException.class, () -> bad.parseRule(option("9114=EUROPEAN,ASIAN")));
	}

	@Test
	void wildcardsAndUnsetCriteriaMatchEveryOrder() {
		OptionOrder other = order("OTHER", "GBP", "JPY", Contract.AMERICAN, "OTHER-1");
		// Both "*" and " * " with spaces count as wildcards that match every order.
		OptionProviderRoutingRules.OptionProviderRoutingRuleObj any = option("9107=*|9108= * |9110=*|9114=*");
		for (OptionProviderRoutingRuleCriteria c : new OptionProviderRoutingRuleCriteria[] {
				new OptionCustomerRoutingCriteria(), new OptionCcyPairRoutingCriteria(), new OptionAccountRoutingCriteria(),
				new OptionContractsRoutingCriteria() }) {
			c.parseRule(any);
			assertTrue(c.evaluate(other), c.getClass().getSimpleName());
		}
	}

	@Test
	void cashRulesSetTheSameCriteria() {
		// The cash table uses its own field numbers for customer, pair and account; the same
		// criteria classes read them.
		ProviderRoutingRules.ProviderRoutingRulesObj cash = (ProviderRoutingRules.ProviderRoutingRulesObj) rule(
				ProviderRoutingRules.instance(), "21022 9200:L=901|9201=BANKA|9205=ACME|9206=EURUSD|9204=ACME-2");
		OptionOrder acme = order("ACME", "EUR", "USD", Contract.AMERICAN, "ACME-2");
		OptionOrder other = order("OTHER", "EUR", "USD", Contract.AMERICAN, "ACME-2");
		OptionProviderRoutingRuleCriteria customer = new OptionCustomerRoutingCriteria();
		customer.parseRule(cash);
		assertFalse(customer.evaluate(other));
		OptionProviderRoutingRuleCriteria pair = new OptionCcyPairRoutingCriteria();
		pair.parseRule(cash);
		assertTrue(pair.evaluate(acme));
		OptionProviderRoutingRuleCriteria contracts = new OptionContractsRoutingCriteria();
		contracts.parseRule(cash);
		// With no contracts named in the rule, the contracts criterion matches any order.
		assertTrue(contracts.evaluate(acme), "cash rules name no contracts");
	}

	/** An order that every rule of the table below accepts, with one CALL leg of 1,000,000 EUR. */
	private static OptionOrder full() {
		OptionOrder o = order("ACME", "EUR", "USD", Contract.EUROPEAN, "ACME-2");
		o.setVenue(RegVenue.MTF);
		o.setPremiumCcy("JPY");
		o.setHedgeType(OptionHedgeType.SPOT);
		o.getPricingParams().setTradeDate(new DiscreteDate(LocalDate.of(2026, 3, 2)));
		o.getPricingParams().setGlobalSolveForField(SolveForField.PREMIUM);
		o.getStructure(0).setStrategy(OptionStrategy.CALL);
		o.getStructure(0).setSubStrategy(OptionSubStrategy.VANILLA);
		OptionTrade leg = o.getStructure(0).getOption(0);
		leg.setCut("RTCUT");
		leg.setStrikeType(OptionStrikeType.ATMF);
		leg.setRequestedStrikeType(OptionStrikeType.DELTA);
		leg.setNotionalCcy("EUR");
		leg.setNotionalAmount(new FXAPrice("1000000.00"));
		// spot 2026-03-04, one month on a Saturday, rolled to Monday
		leg.setDelivery(new DiscreteDate(LocalDate.of(2026, 4, 6)));
		return o;
	}

	private static boolean accepts(String criteria, OptionOrder order) {
		// Builds the whole rule with all its criteria, and evaluates the order with the reject
		// flag off.
		return new OptionProviderRoutingRule(option(criteria)).evaluate(order, false);
	}

	@Test
	void eachCriterionOfARuleAcceptsRejectsAndDropsABadRule() {
		// The cut and the pair are registered first, so the expiry cut and tenor criteria have
		// reference data to check against.
		rule(OptionExpiryCuts.instance(), "21028 5750=RTCUT|5751=Routing test cut");
		rule(CCYPairs.instance(), "21066 5900=EURUSD");
		// Each row holds four things: a criterion that full() passes, a change that makes it fail
		// (or null), a bad rule, and the text its error must contain. For the structure count, one
		// structure passes "< 2" and adding a second fails it. For the amount, exactly 1,000,000
		// passes "<= 1000000" and 1,000,000.01 fails it. For the tenor, delivery one day past the
		// 1M date fails "<= 1M".
		Object[][] cases = { // rule that full() passes, the change that fails it, a bad rule, its message
				{ "9105=OPTION", null, "9105=SWAP", " Invalid Product: SWAP" },
				{ "9106=RFQ", (Consumer<OptionOrder>) o -> o.setRequestDI(true), "9106=RFQ,XX", " Invalid Protocol: XX" },
				{ "9109=SINGLE", (Consumer<OptionOrder>) o -> {
					OptionTrade.OptionAllocation a = o.getStructure(0).getOption(0).createAllocation();
					a.setAccount("ACME-3");
					o.getStructure(0).getOption(0).addOptionAllocation(a);
				}, "9109=FEW", " Invalid Range of Allocations: FEW" },
				{ "9111=CALL,PUT", (Consumer<OptionOrder>) o -> o.getStructure(0).setStrategy(OptionStrategy.STRADDLE),
						"9111=CALL,FLY", " Invalid OptionStrategy: FLY" },
				{ "9112=VANILLA", (Consumer<OptionOrder>) o -> o.getStructure(0).setSubStrategy(null), "9112=EXOTIC",
						" Invalid OptionSubStrategy: EXOTIC" },
				{ "9113=PREMIUM", (Consumer<OptionOrder>) o -> o.getPricingParams().setGlobalSolveForField(SolveForField.STRIKE),
						"9113=VOL", " Invalid SolveForField: VOL" },
				{ "9115=SPOT,FWD", (Consumer<OptionOrder>) o -> o.setHedgeType(OptionHedgeType.NONE), "9115=DELTA",
						" Invalid HedgeType: DELTA" },
				{ "9116=<|9117:I=2", (Consumer<OptionOrder>) o -> o.addStructure(), "9116=BETWEEN",
						" Invalid NumOfStructures Operator: BETWEEN" },
				{ "9118=00:00", null, "9118=9:30", " Invalid FromTime: 9:30" },
				{ "9120=>|9121=0.25", null, "9120=IN", " Invalid DeltaPercent Operator: IN" },
				{ "9122=<=|9123=5", null, "9122=~", " Invalid DeltaValue Operator: ~" },
				{ "9124=<=|9125=1000000", (Consumer<OptionOrder>) o -> o.getStructure(0).getOption(0)
						.setNotionalAmount(new FXAPrice("1000000.01")), "9124=BETWEEN|9125=5|9126=1", " Amount1: 5.0 must be < Amount2: 1.0" },
				{ "9128=RTCUT", (Consumer<OptionOrder>) o -> o.getStructure(0).getOption(0).setCut("TOK15"), "9128=RTCUT,NOPE",
						" Invalid Expiry Cut: NOPE" },
				{ "9129=MTF", (Consumer<OptionOrder>) o -> o.setVenue(RegVenue.OFF_VENUE), "9129=LSE", " Invalid Venue: LSE" },
				{ "9130=DELTA,ATMF", (Consumer<OptionOrder>) o -> o.getStructure(0).getOption(0).setRequestedStrikeType(OptionStrikeType.VALUE),
						"9130=PCT", " Invalid Option StrikeType: PCT" },
				{ "9131=Y", (Consumer<OptionOrder>) o -> o.setPremiumCcy("EUR"), "9131=yes", " Invalid ThirdCcyPremium: yes" },
				{ "9132=<=|9133=1M", (Consumer<OptionOrder>) o -> o.getStructure(0).getOption(0)
						.setDelivery(new DiscreteDate(LocalDate.of(2026, 4, 7))), "9132=<|9133=6X", " Invalid Tenor: 6X" },
				{ "9132=BETWEEN|9133=2W,1M", (Consumer<OptionOrder>) o -> o.getStructure(0).getOption(0)
						.setDelivery(new DiscreteDate(LocalDate.of(2026, 3, 17))), "9132=BETWEEN|9133=1M", " Invalid Tenor: 1M for" } };
		// Each row is checked three ways: the rule accepts full(), it refuses full() with the
		// change applied, and the bad rule throws.
		for (Object[] c : cases) {
			String criteria = (String) c[0];
			assertTrue(accepts(criteria, full()), criteria);
			if (c[1] != null) {
				// A new full() every time, because the change alters the order it is given.
				OptionOrder changed = full();
				@SuppressWarnings("unchecked")
				Consumer<OptionOrder> change = (Consumer<OptionOrder>) c[1];
				change.accept(changed);
				assertFalse(accepts(criteria, changed), criteria);
			}
			// The thrown message must contain the row's text; it is not compared in full.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> accepts((String) c[2], full()));
			assertTrue(e.getMessage().contains((String) c[3]), e.getMessage());
		}
		// A time window that ends before it starts accepts no order.
		assertFalse(accepts("9118=23:59|9119=00:00", full()), "a window that ends before it starts");
		// A cash rule for a spot product turned into an option rule refuses the option order.
		assertFalse(new OptionProviderRoutingRule((ProviderRoutingRules.ProviderRoutingRulesObj) rule(
				ProviderRoutingRules.instance(), "21022 9200:L=901|9201=BANKA|9212=SPOT")).evaluate(full(), false),
				"a cash product");
	}

	@Test
	void anAmountInAnotherCurrencyIsConvertedAtTheCachedMid() {
		// Caches an EUR/USD quote of 1.0999/1.1001, whose mid is 1.1000; rules that give their
		// amount in USD convert the EUR notional at that mid.
		LiveRateBlenderCache.getInstance().putLiveRate(Instrument.getSpotInstrument(CCYPair.valueOf("EUR", "USD")),
				new SimpleQuote(new FXAPrice("1.0999"), new FXAPrice("1.1001")));
		// 1,000,000 EUR × 1.1000 = 1,100,000 USD, which lies between the two bounds.
		assertTrue(accepts("9124=BETWEEN|9125=1099999.99|9126=1100000.01|9127=USD", full()), "1,000,000 EUR is 1,100,000 USD");
		// 1,100,000 USD is not below 1,000,000 USD, so the rule refuses the order.
		assertFalse(accepts("9124=<|9125=1000000|9127=USD", full()));
		// With no EUR/CHF rate in the cache, the rule refuses the order; it does not throw.
		assertFalse(accepts("9124=>|9125=0|9127=CHF", full()), "no EUR/CHF rate");
	}
}
