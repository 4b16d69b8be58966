/*
 * Builds option orders from structures of OptionTrade legs plus spot hedge trades, then checks
 * what the order, OptionOrderUtils and the status enums derive from them: account, contract and
 * strategy sets, precisions, counter amounts, reporting party, premiums and copied prices. The
 * last test publishes reference data through TestRefData and reads currency pairs, holidays and
 * settlement dates back from RefDataCurrencyPairService.
 */
package com.mibevo.core.options;

import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.busutils.GeneralTenor;
import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.busutils.TenorIdentifier;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Option orders as the applications build and read them. */
class OptionModelTest {

	/**
	 * Each account gets its own allocation from createAllocation, so a leg may have several
	 * allocations or none.
	 */
	private static OptionTrade leg(String notionalCcy, String notional, String strike, Contract contract, String... accounts) {
		OptionTrade leg = new OptionTrade("EUR", "USD");
		leg.setSide(PriceSide.ASK);
		leg.setNotionalCcy(notionalCcy);
		leg.setNotionalAmount(new FXAPrice(notional));
		leg.setRate(new FXAPrice(strike));
		leg.setContract(contract);
		for (String account : accounts) {
			OptionTrade.OptionAllocation a = leg.createAllocation();
			a.setAccount(account);
			leg.addOptionAllocation(a);
		}
		return leg;
	}

	/** A straddle of two legs, a call, and a spot hedge. */
	private static OptionOrder order() {
		// ACME-1 sits on both straddle legs, so the account set must hold it only once; the
		// strikes 1.1050 and 1.10 and the hedge rate 1.10255 set the precisions checked below.
		OptionOrder order = new OptionOrder("EUR", "USD");
		OptionStructure straddle = order.addStructure();
		straddle.setStrategy(OptionStrategy.STRADDLE);
		straddle.addOption(leg("EUR", "1000000.00", "1.1050", Contract.EUROPEAN, "ACME-1", "ACME-2"));
		straddle.addOption(leg("EUR", "1000000.00", "1.1050", Contract.EUROPEAN, "ACME-1"));
		OptionStructure call = order.addStructure();
		call.setStrategy(OptionStrategy.CALL);
		call.addOption(leg("USD", "1100000.00", "1.10", Contract.AMERICAN, "ACME-3"));
		BaseTrade hedge = new BaseTrade("EUR", "USD");
		hedge.setSide(PriceSide.BID);
		hedge.setNotionalAmount(new FXAPrice("500000.00"));
		hedge.setRate(new FXAPrice("1.10255"));
		order.addHedgeTrade(hedge);
		return order;
	}

	@Test
	void ordersOfSeveralStructuresHedgesAndAllocations() {
		OptionOrder order = order();
		assertEquals("EURUSD", order.getCcyPair());
		assertEquals(2, order.numberOfStructures());
		assertEquals(1, order.numberOfHedges());
		// The List comparisons show that the sets keep insertion order: ACME-1 once, then ACME-2
		// and ACME-3.
		assertEquals(List.of("ACME-1", "ACME-2", "ACME-3"), List.copyOf(order.getAccountsAsSet()));
		assertEquals(Set.of(Contract.EUROPEAN, Contract.AMERICAN), order.getContractsAsSet());
		assertEquals(List.of(OptionStrategy.STRADDLE, OptionStrategy.CALL), List.copyOf(order.getStrategiesAsSet()));
		assertSame(order.getStructure(0).getOption(0), OptionOrderUtils.getFirstTrade(order));
		assertNull(OptionOrderUtils.getFirstTrade(new OptionOrder("", "")));
		// A structure of two legs has no priced trade at index 2, and asking for one gives null,
		// not an exception.
		assertNull(order.getStructure(0).getPricedTrade(2));
		// Trailing zeros are dropped: 1.1050 has 3 decimals and 1.10 only 1, and the order's
		// result is 3. The hedge's 1.10255 gives 5.
		assertEquals(3, OptionOrderUtils.getTruncatedPrecision(order), "1.1050 is 1.105");
		assertEquals(5, OptionOrderUtils.getTruncatedHedgePrecision(order));

		order.setMaker("BANKA");
		// getMakers returns the live set: adding to it changes the order, and clearMakers empties
		// it.
		order.getMakers().add("BANKB");
		assertEquals(Set.of("BANKA", "BANKB"), order.getMakers());
		order.clearMakers();
		assertTrue(order.getMakers().isEmpty());
	}

	@Test
	void counterAmountsFollowTheNotionalCurrency() {
		OptionOrder order = order();
		OptionTrade eur = order.getStructure(0).getOption(0);
		assertEquals("USD", eur.getCounterCcy());
		// A EUR notional is counted in USD: 1,000,000 × 1.1050 = 1,105,000.
		assertEquals("1105000.00", eur.calculateCounterAmount().toString());
		OptionTrade usd = order.getStructure(1).getOption(0);
		assertEquals("EUR", usd.getCounterCcy());
		// A USD notional is counted in EUR by dividing: 1,100,000 / 1.10 = 1,000,000.
		assertEquals("1000000.00", usd.calculateCounterAmount().toString());
		// The hedge has no notional currency set and multiplies: 500,000 × 1.10255 = 551,275.
		assertEquals("551275.00", order.getHedgeTrade(0).calculateCounterAmount().toString());
		usd.setRate(null);
		// Without a rate there is no counter amount.
		assertNull(usd.calculateCounterAmount());
	}

	@Test
	void reportingPartiesOfOptionsAndNDFs() {
		// For options the maker reports on ASK and the taker on BID.
		assertEquals(MakerTaker.MAKER, OptionOrderUtils.calculateOptionReportingParty("ACME", "BANKA", PriceSide.ASK));
		assertEquals(MakerTaker.TAKER, OptionOrderUtils.calculateOptionReportingParty("ACME", "BANKA", PriceSide.BID));
		// the seller of the currency first in the alphabet reports
		assertEquals(MakerTaker.MAKER, OptionOrderUtils.calculateNDFReportingParty("ACME", "BANKA", PriceSide.ASK, "EUR", "USD"));
		assertEquals(MakerTaker.TAKER, OptionOrderUtils.calculateNDFReportingParty("ACME", "BANKA", PriceSide.BID, "EUR", "USD"));
		// In USD/BRL the alphabetical order flips, with BRL before USD, and the same ASK side now
		// gives TAKER.
		assertEquals(MakerTaker.TAKER, OptionOrderUtils.calculateNDFReportingParty("ACME", "BANKA", PriceSide.ASK, "USD", "BRL"));
	}

	@Test
	void pricesPremiumsAndCopies() {
		OptionOrder quote = order();
		PricedOptionTrade priced = quote.getStructure(0).getPricedTrade(0);
		// The ask price of 0.010000 matches 11,000 ÷ 1.1000 ÷ 1,000,000 notional.
		priced.setAskPremium(new FXAPrice("11000.00"), new FXAPrice("1.1000"));
		priced.setBidPremium(new FXAPrice("10000.00"), new FXAPrice("1.1000"));
		assertEquals("0.010000", priced.getPrice(PriceSide.ASK).getPrice().toString());
		priced.getPrice(PriceSide.ASK).setStrike(new FXAPrice("1.1060"));
		priced.getPrice(PriceSide.BID).setStrike(new FXAPrice("1.1040"));
		// The mid strike averages ask and bid: (1.1060 + 1.1040) / 2 = 1.105.
		assertEquals(0, new FXAPrice("1.105").compareTo(OptionOrderUtils.getMidCalculatedStrike(quote)));
		assertNull(OptionOrderUtils.getMidPremium(quote), "other legs have no premiums");
		quote.setProviderAskQuoteId("Q-ASK");
		quote.setProviderBidQuoteId("Q-BID");
		// Changing the quote's leg rate lets the tests below see whether a copy takes the rate or
		// not.
		quote.getStructure(0).getOption(0).setRate(new FXAPrice("1.1060"));

		OptionOrder request = order();
		// With these flags only the ask side comes over, meaning its premium and its quote id, and
		// the leg keeps its own rate of 1.1050.
		request.copyPricesFrom(quote, PriceSide.ASK, true, false);
		PricedOptionTrade copied = request.getStructure(0).getPricedTrade(0);
		assertEquals("11000.00", copied.getTotalPremium(PriceSide.ASK).toString());
		assertNull(copied.getTotalPremium(PriceSide.BID));
		assertEquals("Q-ASK", request.getProviderQuoteId(PriceSide.ASK));
		assertNull(request.getProviderQuoteId(PriceSide.BID));
		assertEquals("1.1050", request.getStructure(0).getOption(0).getRate().toString());

		// The five-argument form with a null side copies both premiums and also the leg rate of
		// 1.1060, but still no bid quote id. copied is the same priced trade as before, now
		// updated in place.
		request.copyPricesFrom(quote, null, false, true, true);
		assertEquals("10000.00", copied.getTotalPremium(PriceSide.BID).toString());
		assertEquals("1.1060", request.getStructure(0).getOption(0).getRate().toString());
		assertNull(request.getProviderQuoteId(PriceSide.BID));
		copied.getTotalPremium(PriceSide.ASK).add(new FXAPrice("1"));
		assertEquals("11000.00", priced.getTotalPremium(PriceSide.ASK).toString(), "copies, not shares");
	}

	@Test
	void statusByShortAndDatabaseName() {
		// Short names and database names are separate keys: "E" finds EXECUTED by short name but
		// nothing by database name, and unknown names give null.
		assertEquals(OptionOrderStatus.EXECUTED, OptionOrderStatus.valueOfShortName("E"));
		assertEquals(OptionOrderStatus.CANCELLED, OptionOrderStatus.valueOfDBName("CANCELLED"));
		assertNull(OptionOrderStatus.valueOfDBName("E"));
		assertTrue(OptionOrderStatus.EXECUTED.isExecuted());
		assertFalse(OptionOrderStatus.MODIFIED.isExecuted());
		assertEquals(ExecutionMethod.SEND_DETAILS, ExecutionMethod.valueOfShortName("SD"));
		assertTrue(ExecutionMethod.SEND_DETAILS.isManualOnly());
		assertEquals(OptionStrategy.STRADDLE, OptionStrategy.valueOfId(3));
		assertEquals(OptionStrikeType.ATMF, OptionStrikeType.valueOfDBName("ATMF"));
		assertNull(OptionHedgeType.valueOfShortName("X"));
	}

	private static void publish(String text) {
		// Fails the test, with the text as its message, when TestRefData.publish returns null.
		assertNotNull(TestRefData.publish(text), text);
	}

	@Test
	void todayAndSettlementDatesOverHolidays() {
		CurrencyPairService pairs = RefDataCurrencyPairService.getInstance();
		// The texts give the pair GBPCHF, both of its currencies, a today date of 20261222 for the
		// pair, and holidays for GBP on 24 Dec, for CHF on 25 Dec and for CHF on 28 Jan 2027.
		publish("21066 5900=GBPCHF");
		publish("21068 5780=GBP|5781=Y");
		publish("21068 5780=CHF|5781=Y");
		publish("21070 5790=GBPCHF|5791=20261222");
		publish("21058 5900=GBP:20261224");
		publish("21058 5900=CHF:20261225");
		publish("21058 5900=CHF:20270128");

		CurrencyPair pair = pairs.getCurrencyPair("GBP", "CHF");
		assertTrue(pair.isNormalized());
		// Only the published order of the pair is normalized; CHF/GBP still resolves but is not
		// normalized.
		assertFalse(pairs.getCurrencyPair("CHF", "GBP").isNormalized());
		// A pair that was never published gives null.
		assertNull(pairs.getCurrencyPair("GBP", "JPY"));
		// A service made with false still yields GBP/USD, which was never published here.
		assertNotNull(RefDataCurrencyPairService.createCurrencyPairService(false).getCurrencyPair("GBP", "USD"));

		// Today is the date published for the pair, not the clock's date.
		DiscreteDate today = pair.getTodayDate();
		assertEquals("20261222", today.toString());
		// Wed 23, then the 24th and 25th are holidays and the 26th and 27th a weekend
		assertEquals("20261228", pair.getSpotDate(today).toString());
		// Tenors count from spot: 28 Dec plus one week is Monday 4 Jan. One month lands on 28 Jan,
		// a CHF holiday, and rolls to 29 Jan.
		assertEquals("20270104", pair.getSettleDate(today, new GeneralTenor(1, TenorIdentifier.WEEK)).toString());
		assertEquals("20270129", pair.getSettleDate(today, new GeneralTenor(1, TenorIdentifier.MONTH)).toString());
		// Six months out is only checked to fall after today.
		assertEquals(1, pair.getSettleDate(today, new GeneralTenor(6, TenorIdentifier.MONTH)).compareTo(today));
		// End of today is 17:00 New York time on the today date, given as epoch milliseconds.
		assertEquals(LocalDate.of(2026, 12, 22).atTime(17, 0).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli(),
				pair.getEndOfToday());
	}
}
