/*
 * Checks the validators that OrderValidationFactory hands out for each ValidationType. Every check
 * starts from one order that all validators accept, applies a single change through a Consumer,
 * and asserts that the chosen validator refuses it and appends the expected reason. The factory is
 * static and shared by both tests, so the support switches set in the second test carry over until
 * they are reset at its end. Reference data is loaded once, before any test runs.
 */
package com.mibevo.core.options.validation;

import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.options.*;
import com.mibevo.core.referencedata.LimitSetsUsers;
import com.mibevo.core.referencedata.UsersAccounts;
import com.mibevo.core.sef.model.SEFVenue;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/** The option order validator's rules, on the stand-in reference data. */
public class OptionOrderValidatorTest {

	private static final OrderValidationFactory factory = new OrderValidationFactory(
			new DefaultCurrencyService(RefDataCurrencyDataProvider.getInstance()), RefDataCurrencyPairService.getInstance(),
			"test");

	/** Publishes the stand-in reference data to the tables that are switched on. */
	@BeforeAll
	public static void loadReferenceData() throws Exception {
		// These two tables are switched on before the load, which fills only tables that are on.
		UsersAccounts.instance().setIgnore(false);
		LimitSetsUsers.instance().setIgnore(false);
		TestRefData.load();
	}

	/**
	 * Parses the compact yyyyMMdd form, so "20261218" becomes 18 December 2026; a malformed text
	 * throws DateTimeParseException.
	 */
	public static DiscreteDate day(String yyyyMMdd) {
		return new DiscreteDate(LocalDate.parse(yyyyMMdd, java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
	}

	/** A EURUSD call for jane on ACME-1, traded 20261218, expiring 20270118, delivered 20270120. */
	public static OptionOrder goodOrder() {
		// Each call builds a new order, so a change made in one check never reaches the next.
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setUser("jane");
		order.getPricingParams().setTradeDate(day("20261218"));
		OptionStructure call = order.addStructure();
		OptionTrade leg = new OptionTrade("EUR", "USD");
		leg.setSide(PriceSide.ASK);
		leg.setNotionalAmount(new FXAPrice("1000000.00"));
		leg.setRate(new FXAPrice("1.1050"));
		leg.setExpiry(day("20270118"));
		leg.setDelivery(day("20270120"));
		OptionTrade.OptionAllocation a = leg.createAllocation();
		a.setAccount("ACME-1");
		a.setAmount(new FXAPrice("1000000.00"));
		leg.addOptionAllocation(a);
		call.addOption(leg);
		order.setMaker("BANKA");
		order.setMaker("BANKB");
		return order;
	}

	/**
	 * Returns the first option of the first structure, which is the only leg goodOrder builds.
	 */
	private static OptionTrade leg(OptionOrder order) {
		return order.getStructure(0).getOption(0);
	}

	/**
	 * The builder is seeded with text so the check proves the validator appends its reason rather
	 * than replacing the builder's contents. The reason is matched as a substring, since some
	 * messages carry more text, like the expiry date before "is before the trade date". The change
	 * runs before getValidator is called, so a factory setting switched inside the change already
	 * applies to the fetched validator.
	 */
	private static void refused(ValidationType type, String reason, Consumer<OptionOrder> change) {
		OptionOrder order = goodOrder();
		change.accept(order);
		StringBuilder reasons = new StringBuilder("earlier text|");
		assertFalse(factory.getValidator(type).isValidOrder(order, reasons), reason);
		assertTrue(reasons.toString().startsWith("earlier text|"), reasons.toString());
		assertTrue(reasons.toString().contains(reason), reasons + " lacks " + reason);
	}

	@Test
	void refusesAnOrderForEachRuleWithItsReason() {
		// Every validator must accept the unchanged order; the failure message shows any reasons
		// it wrote.
		for (ValidationType type : ValidationType.values()) {
			StringBuilder reasons = new StringBuilder();
			assertTrue(factory.getValidator(type).isValidOrder(goodOrder(), reasons), type + ": " + reasons);
		}
		refused(ValidationType.IMPORT, "Unknown currency XXX", o -> o.setCcy2("XXX"));
		refused(ValidationType.IMPORT, "Unknown currency pair EURTRY", o -> o.setCcy2("TRY"));
		// An order with no structure is built by hand because goodOrder always adds a leg. With
		// the builder starting empty, the reason can be compared exactly.
		OptionOrder noLeg = new OptionOrder("EUR", "USD");
		StringBuilder reasons = new StringBuilder();
		assertFalse(factory.getValidator(ValidationType.IMPORT).isValidOrder(noLeg, reasons));
		assertEquals("The order has no option leg", reasons.toString());
		refused(ValidationType.EXECUTION, "The notional of EURUSD must be positive", o -> leg(o).setNotionalAmount(new FXAPrice("0")));
		refused(ValidationType.EXECUTION, "The strike must be positive", o -> leg(o).setRate(new FXAPrice("-1.1")));
		// A DiscreteDate built with no argument counts as a missing date here.
		refused(ValidationType.IMPORT, "A leg needs its expiry date", o -> leg(o).setExpiry(new DiscreteDate()));
		// 20261216 is two days before the trade date 20261218.
		refused(ValidationType.IMPORT, "is before the trade date 20261218", o -> leg(o).setExpiry(day("20261216")));
		// 20270115 is three days before the expiry 20270118.
		refused(ValidationType.IMPORT, "The delivery 20270115 is before the expiry", o -> leg(o).setDelivery(day("20270115")));
		// 20270116 is a Saturday.
		refused(ValidationType.IMPORT, "The expiry 20270116 is no business day", o -> leg(o).setExpiry(day("20270116")));
		refused(ValidationType.IMPORT, "The delivery 20261225 is no business day", o -> {
			// The expiry is moved first so that the delivery 20261225, a Friday, is still after it
			// and only the business-day rule fires.
			leg(o).setExpiry(day("20261221"));
			leg(o).setDelivery(day("20261225"));
		});
		refused(ValidationType.IMPORT, "An allocation has no account", o -> leg(o).getAllocations().get(0).setAccount(null));
		refused(ValidationType.IMPORT, "User jane may not trade for account ACME-3",
				o -> leg(o).getAllocations().get(0).setAccount("ACME-3"));
		// An allocation of 900000.00 against a notional of 1000000.00 leaves the two sums unequal.
		refused(ValidationType.IMPORT, "The allocations add up to 900000.00, not the notional 1000000.00",
				o -> leg(o).getAllocations().get(0).setAmount(new FXAPrice("900000.00")));
		refused(ValidationType.COMPLETED_DEAL, "A completed deal needs its trade date",
				o -> o.getPricingParams().setTradeDate(new DiscreteDate()));
		refused(ValidationType.COMPLETED_DEAL, "A completed deal needs each leg's delivery date",
				o -> leg(o).setDelivery(new DiscreteDate()));
	}

	@Test
	void executionAlsoRefusesWhatTheSettingsSwitchOff() {
		// A spot delta hedge: the hedge type plus one BID hedge trade of 500000.00.
		Consumer<OptionOrder> hedged = o -> {
			o.setHedgeType(OptionHedgeType.SPOT);
			BaseTrade hedge = new BaseTrade("EUR", "USD");
			hedge.setSide(PriceSide.BID);
			hedge.setNotionalAmount(new FXAPrice("500000.00"));
			o.addHedgeTrade(hedge);
		};
		// Delta trading is off by default, so the hedged order is refused.
		refused(ValidationType.EXECUTION, "Delta hedged orders are not supported", hedged);
		OptionOrderValidator before = factory.getValidator(ValidationType.EXECUTION);
		factory.setSupportDeltaTrading(true);
		OptionOrder order = goodOrder();
		hedged.accept(order);
		// The validator fetched before setSupportDeltaTrading(true) still refuses, while a fresh
		// one accepts the same order.
		assertFalse(before.isValidOrder(order, new StringBuilder()), "fetched before the setting");
		assertTrue(factory.getValidator(ValidationType.EXECUTION).isValidOrder(order, new StringBuilder()));
		// Switching delta trading on leaves the IMPORT validator accepting the plain order.
		assertTrue(factory.getValidator(ValidationType.IMPORT).isValidOrder(goodOrder(), new StringBuilder()));

		refused(ValidationType.EXECUTION, "The delta hedge could not be priced", o -> {
			hedged.accept(o);
			// A hedge trade with no side makes hedge pricing fail, and that failure is reported as
			// a refusal.
			o.getHedgeTrade(0).setSide(null);
		});
		refused(ValidationType.EXECUTION, "Delta hedged orders on a SEF are not supported", hedged.andThen(o -> o.setSefVenue(SEFVenue.SEF)));
		refused(ValidationType.EXECUTION, "Exotic options on a SEF are not supported", o -> {
			o.setSefVenue(SEFVenue.SEF);
			o.getStructure(0).setSubStrategy(OptionSubStrategy.BARRIER);
		});
		refused(ValidationType.EXECUTION, "Precious metals on a SEF are not supported", o -> {
			o.setSefVenue(SEFVenue.SEF);
			o.setCcy1("XAU");
		});
		// With limit checking on, the user of the good order still passes, while a user with no
		// credit limit is refused.
		factory.setSupportLimitChecking(true);
		assertTrue(factory.getValidator(ValidationType.EXECUTION).isValidOrder(goodOrder(), new StringBuilder()));
		refused(ValidationType.EXECUTION, "User bob has no credit limit set", o -> o.setUser("bob"));
		refused(ValidationType.EXECUTION, "Requests to one maker only are not supported", o -> {
			// Bilateral support is switched off inside the change, so the validator that refused
			// fetches afterwards already sees it.
			factory.setSupportBilateralTrading(false);
			o.getMakers().remove("BANKB");
		});
		// The switches go back to their earlier state because the static factory is shared with
		// the other test.
		factory.setSupportBilateralTrading(true);
		factory.setSupportLimitChecking(false);
		factory.setSupportDeltaTrading(false);
	}
}
