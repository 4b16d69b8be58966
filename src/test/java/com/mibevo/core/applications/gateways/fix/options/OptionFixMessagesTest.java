/*
 * Checks the option-requestor FIX traffic against reference data loaded once before all tests.
 * Requestor messages (quote request, cancel, multileg order, trade completion) are written into a
 * FixMsgBuilder and read back by QuickFIX/J's FIX 4.4 dictionary. Provider quotes and a market
 * data snapshot go the other way: they are built or typed as FIX text, their header is read by
 * FixStandardHeader, and they are parsed into the order or a snapshot. FixTransformerFactory holds
 * shared state (tag resolutions, filter, quote processor), which tests change and which the
 * after-each method restores. The resolver and the provider API lookups are checked against the
 * same reference data.
 */
package com.mibevo.core.applications.gateways.fix.options;

import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.applications.gateways.fix.options.mibevo.message.*;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.FixStandardHeader;
import com.mibevo.core.fix.FixUtils;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.*;
import com.mibevo.core.options.fix.MibeVoMarketDataSnapshot;
import com.mibevo.core.options.fix.tag.TagResolutionType;
import com.mibevo.core.options.fix.values.FixATMType;
import com.mibevo.core.options.fix.values.FixDeltaType;
import com.mibevo.core.options.fix.values.FixSecurityType;
import com.mibevo.core.referencedata.*;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.sef.model.SEFVenue;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import quickfix.DataDictionary;
import quickfix.Group;
import quickfix.Message;
import quickfix.fix44.Quote;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The FIX messages between the requestor and option providers, on the stand-in reference data. */
class OptionFixMessagesTest {

	/**
	 * Parses and validates each message that send produces, so a badly formed field or group fails
	 * the test.
	 */
	private static DataDictionary dictionary;
	/**
	 * Shared by every test, its lookups (provider id 201, accounts, mnemonics, cut codes) come
	 * from the reference data loaded in referenceData.
	 */
	private static final FixOptionProviderAPI BANKA = new FixOptionProviderAPI("BANKA", "BANKA-API");

	@BeforeAll
	static void referenceData() throws Exception {
		dictionary = new DataDictionary("FIX44.xml");
		// Each listed table has its ignore flag cleared before TestRefData.load runs. The account,
		// cut, customer and user rows that later assertions expect are held in these tables.
		for (RefDataBase t : new RefDataBase[] { Providers.instance(), OptionProviderInterfaces.instance(),
				Accounts.instance(), BreakAccounts.instance(), ProvidersAccounts.instance(), ProvidersCustomers.instance(),
				OptionUsersProviders.instance(), OptionProviderCuts.instance(), OptionProviderLocations.instance() })
			t.setIgnore(false);
		TestRefData.load();
	}

	@AfterEach
	void defaults() {
		// Tests disable tag resolutions and install a filter on the shared factory, so the factory
		// is reset after each test to keep later tests on the defaults.
		FixTransformerFactory.init();
		FixTransformerFactory.getQuoteDeserializer().clearMessageProcessor(); // init leaves it
		FixTransformerFactory.setFixTransformerFilter(null);
	}

	/**
	 * Builds one EUR/USD leg of 1,000,000 with cut NY10 and a single allocation to the given
	 * account. Expiry day 20899 and delivery day 20901 read back as 20270322 and 20270324, two
	 * days apart.
	 */
	private static OptionTrade leg(boolean call, PriceSide side, String strike, String account) {
		OptionTrade leg = new OptionTrade("EUR", "USD");
		leg.setCall(call);
		leg.setSide(side);
		leg.setNotionalAmount(new FXAPrice("1000000.00"));
		leg.setRate(new FXAPrice(strike));
		leg.setCut("NY10");
		leg.setExpiry(new DiscreteDate(20899));
		leg.setDelivery(new DiscreteDate(20901));
		// The allocation is created from the leg, given its account, and only then added to the
		// leg.
		OptionTrade.OptionAllocation a = leg.createAllocation();
		a.setAccount(account);
		leg.addOptionAllocation(a);
		return leg;
	}

	/** A one-way risk reversal of ACME's, bought on its call and sold on its put. */
	private static OptionOrder order(PriceSide side, String secondAccount) {
		OptionOrder order = new OptionOrder("EUR", "USD");
		// Ids 5001 and 4001 come back in the messages as "5001:0" (tags 11, 571) and "4001:0" (tag
		// 131).
		order.setMibevoId(5001);
		order.setMibevoRequestId(4001);
		order.setClient("ACME");
		order.setUser("jane");
		// Day 20809 reads back as 20261222 in tag 75 of the multileg order.
		order.getPricingParams().setTradeDate(new DiscreteDate(20809));
		OptionStructure rr = order.addStructure();
		rr.setStrategy(OptionStrategy.RISK_REVERSAL);
		rr.addOption(leg(true, side, "1.1200", "ACME-1"));
		// The put takes the flipped side, and its own account lets the resolver test give the two
		// legs different accounts.
		rr.addOption(leg(false, side.getFlip(), "1.0800", secondAccount));
		return order;
	}

	/** The message as the session sends it: a header, the body and the framing, read by QuickFIX/J's FIX 4.4 dictionary. */
	private static Message send(String type, RequestorBusinessMessage message, OptionOrder order) throws Exception {
		// message.write adds only the body, so the header fields are put in first: 35 message
		// type, 49 sender, 56 target, 34 sequence number, 52 sending time.
		FixMsgBuilder fb = new FixMsgBuilder(256, true);
		fb.putString((short) 35, type);
		fb.putString((short) 49, "MIBEVO");
		fb.putString((short) 56, "BANKA");
		fb.putInt((short) 34, 2);
		fb.putTime((short) 52, System.currentTimeMillis());
		message.write(order, new Negotiation(0), fb);
		ByteArray framed = fb.frameMessage("44");
		// The framed bytes are decoded as ISO-8859-1 so that each byte maps to one char. The true
		// flag makes QuickFIX/J validate the message against the dictionary while parsing.
		return new Message(new String(framed.array(), framed.position(), framed.remaining(), StandardCharsets.ISO_8859_1),
				dictionary, true);
	}

	@Test
	void eachRequestorMessageReadsBackAsFix44() throws Exception {
		OptionOrder order = order(PriceSide.ASK, "ACME-1");
		order.setProviderAskQuoteId("Q-ASK-1");
		// The call's ask premium is 12000 and the put's bid premium is 4000, both on spot 1.1. The
		// trade completion later nets these to 8000.
		order.getStructure(0).getPricedTrade(0).setAskPremium(new FXAPrice("12000.00"), new FXAPrice("1.1000"));
		order.getStructure(0).getPricedTrade(1).setBidPremium(new FXAPrice("4000.00"), new FXAPrice("1.1000"));
		List<String> filtered = new ArrayList<>();
		// Only the serialization hooks record anything, and the last assertion checks that every
		// write is bracketed by before and after in the order of the sends.
		FixTransformerFactory.setFixTransformerFilter(new FixTransformerFilter() {
			public void beforeSerialization(FixMsgType t, OptionOrder o, Negotiation n) {
				filtered.add("before " + new String(t.getType()));
			}

			public void afterSerialization(FixMsgType t, OptionOrder o, Negotiation n) {
				filtered.add("after " + new String(t.getType()));
			}

			public void beforeDeserialization(FixMsgType t, OptionOrder o, Negotiation n) {
			}

			public void afterDeserialization(FixMsgType t, OptionOrder o, Negotiation n) {
			}
		});

		Message r = send("R", new RequestorQuoteRequest(BANKA, order, OptionQuoteType.TRADEABLE), order);
		assertEquals("4001:0", r.getString(131));
		Group sym = r.getGroup(1, 146);
		assertEquals("EUR/USD", sym.getString(55));
		assertEquals("OPT", sym.getString(167));
		assertEquals(1, sym.getInt(537));
		// An ASK order goes to the provider as side '1' on the symbol entry.
		assertEquals('1', sym.getChar(54));
		assertEquals("1000000.00", sym.getString(38));
		assertEquals("ACME-FUND-1", sym.getString(1)); // mapped to the provider's account
		// Tag 555 counts the legs: call first, put second, in structure order.
		assertEquals(2, sym.getInt(555));
		Group call = sym.getGroup(1, 555), put = sym.getGroup(2, 555);
		assertEquals("OCECPN", call.getString(608));
		assertEquals("OPECPN", put.getString(608));
		assertEquals("1.1200", call.getString(612));
		assertEquals('1', call.getChar(624));
		assertEquals('2', put.getChar(624));
		// Leg maturity in tag 611 comes from expiry day 20899. Leg settlement in tag 588 comes
		// from delivery day 20901.
		assertEquals("20270322", call.getString(611));
		assertEquals("20270324", put.getString(588));
		// The order's cut NY10 goes out as the provider's code NYC10, inside the leg's 683 group.
		assertEquals("NYC10", put.getGroup(1, 683).getString(689));
		// Party entry 1 carries the customer mnemonic with role 3, and entry 2 carries the user
		// mnemonic.
		assertEquals("ACM", sym.getGroup(1, 453).getString(448));
		assertEquals(3, sym.getGroup(1, 453).getInt(452));
		assertEquals("JSM", sym.getGroup(2, 453).getString(448));

		// The cancel names the quote by the ask quote id set above, with 298 set to 4.
		Message z = send("Z", new RequestorQuoteCancel(BANKA, order), order);
		assertEquals("4001:0", z.getString(131));
		assertEquals("Q-ASK-1", z.getString(117));
		assertEquals(4, z.getInt(298));

		// The order for the quote carries the order id in tag 11 and the accepted quote id in tag
		// 117, with order type 'D'.
		Message ab = send("AB", new RequestorNewOrderMultileg(BANKA, order), order);
		assertEquals("5001:0", ab.getString(11));
		assertEquals("Q-ASK-1", ab.getString(117));
		assertEquals('D', ab.getChar(40));
		assertEquals("20261222", ab.getString(75));
		assertEquals("ACME-FUND-1", ab.getString(1));
		assertEquals(2, ab.getInt(555));
		// price 12000 / (1000000 * 1.1) as a fraction of the notional, sent in percent
		assertEquals("1.090900", ab.getGroup(1, 555).getString(566));

		Message ae = send("AE", new RequestorTradeCompletion(BANKA, order), order);
		assertEquals("5001:0", ae.getString(571));
		// 8000.00 is the call's 12000 ask premium less the put's 4000 bid premium.
		assertEquals("8000.00", ae.getString(31));
		assertEquals("4000.00", ae.getGroup(2, 555).getString(637));
		Group side = ae.getGroup(1, 552);
		assertEquals('1', side.getChar(54));
		assertEquals("Q-ASK-1", side.getString(37));
		assertEquals("ACME-FUND-1", side.getString(1));

		assertEquals(List.of("before R", "after R", "before Z", "after Z", "before AB", "after AB", "before AE", "after AE"), filtered);
	}

	@Test
	void legacyProvidersGetOneWaySellRequestsWithTheLegsTurnedRound() throws Exception {
		OptionOrder sell = order(PriceSide.BID, "ACME-1");
		// Under the legacy side mapping, a BID order is sent with side '1' and its first leg as
		// '1', so the legs are turned round.
		Group sym = send("R", new RequestorQuoteRequest(BANKA, sell, OptionQuoteType.INDICATIVE), sell).getGroup(1, 146);
		assertEquals('1', sym.getChar(54));
		assertEquals('1', sym.getGroup(1, 555).getChar(624));
		// The side flip happens only in the written message.
		assertEquals(PriceSide.BID, sell.getStructure(0).getOption(0).getSide(), "the order itself is left as it is");

		// With both resolutions off, sides go out as the order has them ('2'), and the account is
		// sent unmapped.
		FixTransformerFactory.disableTagResolution(TagResolutionType.LEGACY_LEG_PRICE_SIDE_MAPPING);
		FixTransformerFactory.disableTagResolution(TagResolutionType.PROVIDER_ACCOUNT_MAPPING);
		sym = send("R", new RequestorQuoteRequest(BANKA, sell, OptionQuoteType.INDICATIVE), sell).getGroup(1, 146);
		assertEquals('2', sym.getChar(54));
		assertEquals('2', sym.getGroup(1, 555).getChar(624));
		assertEquals("ACME-1", sym.getString(1));
	}

	@Test
	void aTwoWayRequestHasNoSideAndAnOrderWithoutAccountIsNotSupported() throws Exception {
		OptionOrder twoWay = order(PriceSide.ASK, "ACME-1");
		// Clearing the first option's side makes the request two-way, so tag 54 is not written at
		// all.
		twoWay.getStructure(0).getOption(0).setSide(null);
		assertFalse(send("R", new RequestorQuoteRequest(BANKA, twoWay, OptionQuoteType.INDICATIVE), twoWay).getGroup(1, 146)
				.isSetField(54));

		// With no allocation on either leg, the support check throws before anything is written.
		twoWay.getStructure(0).getOption(0).clearAllocations();
		twoWay.getStructure(0).getOption(1).clearAllocations();
		TradeNotSupportedException e = assertThrows(TradeNotSupportedException.class,
				() -> new RequestorQuoteRequest(BANKA, twoWay, OptionQuoteType.INDICATIVE).checkRequestedTradeIsSupported());
		assertEquals("Order must have at least 1 account.", e.getMessage());
	}

	/** The parser of a message built by QuickFIX/J, after the header. */
	private static FixMsgParser received(Message m, FixStandardHeader header) throws Exception {
		// Overwrites the header as the bank would send it. Sequence number 7 is what
		// header.msgSeqNo is checked against.
		m.getHeader().setString(49, "BANKA");
		m.getHeader().setString(56, "MIBEVO");
		m.getHeader().setInt(34, 7);
		m.getHeader().setUtcTimeStamp(52, LocalDateTime.now());
		// QuickFIX/J's toString fills in body length and checksum before the bytes are wrapped.
		FixMsgParser parser = new FixMsgParser(ByteArray.wrap(m.toString().getBytes(StandardCharsets.ISO_8859_1)));
		// Reading the header leaves the parser positioned at the body, where ProviderQuote and
		// populateOptionOrder continue.
		header.read(parser);
		return parser;
	}

	/** A one-sided quote on the two legs: each leg's premium on the quote's side, the spot and the solved strikes. */
	private static Quote quote(char side, String quoteId, String... premiums) {
		Quote s = new Quote();
		s.setString(131, "4001:0");
		s.setString(117, quoteId);
		s.setChar(54, side);
		s.setString(55, "EUR/USD");
		for (int i = 0; i < premiums.length; i++) {
			Quote.NoLegs leg = new Quote.NoLegs();
			leg.setString(600, "EUR/USD");
			// Leg strikes are the side's base followed by the leg index. For side '1', leg 0 is
			// "1.1250" and leg 1 is "1.1251". For side '2', leg 0 is "1.1150".
			leg.setString(612, (side == '1' ? "1.125" : "1.115") + i);
			// The premium goes on tag 684 for side '1' and tag 681 for side '2'.
			leg.setString(side == '1' ? 684 : 681, premiums[i]);
			s.addGroup(leg);
		}
		// The side picks the tags for the 8000.00 total (133 or 132) and the spot (190 or 188).
		// Side '1' takes spot 1.1010 and side '2' takes 1.1000.
		s.setString(side == '1' ? 133 : 132, "8000.00");
		s.setString(side == '1' ? 190 : 188, side == '1' ? "1.1010" : "1.1000");
		return s;
	}

	@Test
	void aProviderQuoteIsValidatedAndPricesTheOrderSideBySide() throws Exception {
		OptionOrder order = order(PriceSide.ASK, "ACME-1");
		order.setMidMktValid(true);
		// Mid-market is enabled and strikes are solved from the total premium, which is what gives
		// the mid checked later.
		order.getPricingParams().setGlobalSolveForField(SolveForField.STRIKEBYTOTALPREMIUM);
		Negotiation negotiation = new Negotiation(0);

		FixStandardHeader header = new FixStandardHeader();
		FixMsgParser parser = received(quote('1', "Q-ASK-1", "12000.00", "4000.00"), header);
		ProviderQuote ask = new ProviderQuote(header, parser);
		assertEquals(7, header.msgSeqNo);
		StringBuilder cause = new StringBuilder();
		assertTrue(ask.validate(cause), cause.toString());
		ask.populateOptionOrder(order, negotiation, parser);
		assertEquals("Q-ASK-1", order.getProviderAskQuoteId());
		PricedOptionTrade call = order.getStructure(0).getPricedTrade(0), put = order.getStructure(0).getPricedTrade(1);
		assertEquals("12000.00", call.getTotalPremium(PriceSide.ASK).toString());
		assertEquals("1.1010", call.getPrice(PriceSide.ASK).getSpot().toString());
		// 12000 / (1,000,000 × 1.1010) = 0.0108992, kept as 0.010899.
		assertEquals("0.010899", call.getPrice(PriceSide.ASK).getPrice().toString());
		assertEquals("1.1250", call.getPrice(PriceSide.ASK).getStrike().toString());
		// legacy mapping: the put is sold, so its premium given on the offer is its bid
		assertEquals("4000.00", put.getTotalPremium(PriceSide.BID).toString());
		// Under the legacy mapping nothing lands on the put's ask side.
		assertNull(put.getTotalPremium(PriceSide.ASK));
		assertNull(order.getMidMktValue(), "no mid before both sides are quoted");

		parser = received(quote('2', "Q-BID-1", "11000.00", "5000.00"), header);
		ProviderQuote bid = new ProviderQuote(header, parser);
		assertTrue(bid.validate(cause));
		bid.populateOptionOrder(order, negotiation, parser);
		assertEquals("Q-BID-1", order.getProviderBidQuoteId());
		assertEquals("1.1150", call.getPrice(PriceSide.BID).getStrike().toString());
		// (1.1250 + 1.1150) / 2 = 1.12000, from the ask strike of the first quote and the bid
		// strike of the second.
		assertEquals("1.12000", order.getMidMktValue().toString()); // mid of the call's solved strikes

		// With the legacy mapping off, the put's premium given on the offer is stored as its ask.
		FixTransformerFactory.disableTagResolution(TagResolutionType.LEGACY_LEG_PRICE_SIDE_MAPPING);
		parser = received(quote('1', "Q-ASK-2", "12500.00", "4500.00"), header);
		new ProviderQuote(header, parser).populateOptionOrder(order, negotiation, parser);
		assertEquals("4500.00", put.getTotalPremium(PriceSide.ASK).toString());

		// The same valid quote with one required field removed: QuoteReqID here, Side below. Each
		// fails validate with a named cause.
		Quote noRequestId = quote('1', "Q-ASK-3", "12000.00", "4000.00");
		noRequestId.removeField(131);
		ProviderQuote refused = new ProviderQuote(header, received(noRequestId, header));
		assertFalse(refused.validate(cause = new StringBuilder()));
		assertEquals("Quote message is missing required QuoteReqID", cause.toString());
		Quote noSide = quote('1', "Q-ASK-3", "12000.00");
		noSide.removeField(54);
		assertFalse(new ProviderQuote(header, received(noSide, header)).validate(cause = new StringBuilder()));
		assertEquals("Quote message is missing required Side", cause.toString());
	}

	@Test
	void theCalculatedPriceOfEachLegFollowsItsPremiumAndSpot() throws Exception {
		OptionOrder order = order(PriceSide.ASK, "ACME-1");
		FixStandardHeader header = new FixStandardHeader();
		FixMsgParser parser = received(quote('1', "Q-ASK-1", "12000.00", "4000.00"), header);
		ProviderQuote quote = new ProviderQuote(header, parser);
		quote.populateOptionOrder(order, new Negotiation(0), parser);
		PricedOptionTrade call = order.getStructure(0).getPricedTrade(0);
		// The price is set to 0.0109 and the total to 13000. The recalculation then overwrites the
		// price from the total: 13000 / (1,000,000 × 1.1010) = 0.0118074, kept as 0.011807.
		call.getPrice(PriceSide.ASK).setPrice(new FXAPrice("0.0109"));
		call.getPrice(PriceSide.ASK).setTotalPremium(new FXAPrice("13000.00"));
		quote.populateCalculatedPriceProperties(order, PriceSide.ASK);
		assertEquals("0.011807", call.getPrice(PriceSide.ASK).getPrice().toString());
	}

	@Test
	void aMarketDataSnapshotFillsItsSymbolsAndEntries() throws Exception {
		// ^A marks the field separators in this text. The snapshot has two symbols: EUR/USD with
		// two entries and USD/JPY with one.
		FixMsgParser parser = new FixMsgParser(FixUtils.getFixMsgAsByteArray("8=FIX.4.4^A9=0^A35=W^A49=BANKA^A56=MIBEVO^A34=3^A"
				+ "52=20261222-10:00:00^A262=VOLS-1^A146=2^A55=EUR/USD^A9350=FORWARD^A9352=EUR^A15=USD^A268=2^A"
				+ "269=H^A270=7.25^A63=M1^A167=OPT^A269=H^A270=1.1050^A541=20270122^A167=FOR^A811=0.0012^A"
				+ "55=USD/JPY^A9351=ATMF^A268=1^A269=0^A270=9.1^A10=000^A"));
		// The header is read first so the deserializer starts at tag 262.
		new FixStandardHeader().read(parser);
		MibeVoMarketDataSnapshot snapshot = new MibeVoMarketDataSnapshot();
		FixTransformerFactory.getMarketDataSnapshotDeserializer().parse(parser, snapshot);
		assertEquals("VOLS-1", snapshot.getMdReqID());
		assertEquals(2, snapshot.getNoRelatedSym());
		MibeVoMarketDataSnapshot.MarketDataSymbol eur = snapshot.getSymbol(0), jpy = snapshot.getSymbol(1);
		assertEquals(FixDeltaType.FORWARD, eur.getDeltaType());
		assertEquals(FixATMType.ATMDNS, eur.getATMType()); // unset: the default
		assertEquals("EUR", eur.getDeltaCurrency());
		assertEquals("USD", eur.getPremiumCurrency());
		assertEquals(2, eur.getNoMDEntryTypes());
		assertEquals("7.25", eur.getEntry(0).getPrice().toString());
		assertEquals("M1", eur.getEntry(0).getTenorValue());
		// The second EUR entry takes its maturity from tag 541, its security type from tag 167 and
		// its price delta from tag 811.
		assertEquals("20270122", eur.getEntry(1).getMaturityDate().toString());
		assertEquals(FixSecurityType.FOREIGN_EXCHANGE_CONTRACT, eur.getEntry(1).getSecurityType());
		assertEquals("0.0012", eur.getEntry(1).getPriceDelta().toString());
		assertEquals(FixATMType.ATMF, jpy.getATMType());
		// USD/JPY sets no 9350, so its delta type falls back to SPOT. With no tag 15 its premium
		// currency stays null.
		assertEquals(FixDeltaType.SPOT, jpy.getDeltaType());
		assertEquals(1, jpy.getNoMDEntryTypes());
		assertNull(jpy.getPremiumCurrency());
	}

	@Test
	void theResolverRefusesWhatTheProviderDoesNotSupport() {
		// The legs of twoAccounts use ACME-1 and ACME-2, so the resolver refuses the order until
		// break accounts are supported. SEF orders are accepted by default. Once SEF support is
		// off, only the SEF venue is refused and OFFSEFDFA still passes.
		BaseFixOptionGatewayResolver resolver = new BaseFixOptionGatewayResolver();
		OptionOrder twoAccounts = order(PriceSide.ASK, "ACME-2");
		assertFalse(resolver.canHandleOrder(twoAccounts));
		resolver.setSupportBreakAccounts(true);
		assertTrue(resolver.canHandleOrder(twoAccounts));

		OptionOrder sef = order(PriceSide.ASK, "ACME-1");
		sef.setSefVenue(SEFVenue.SEF);
		assertTrue(resolver.canHandleOrder(sef));
		resolver.setSupportSEF(false);
		assertFalse(resolver.canHandleOrder(sef));
		sef.setSefVenue(SEFVenue.OFFSEFDFA);
		assertTrue(resolver.canHandleOrder(sef));
	}

	@Test
	void theProviderApiNamesWhatTheProviderCallsThings() {
		// BANKA's values all come from the loaded reference data.
		assertEquals(201L, BANKA.getProviderId());
		assertEquals("trader1", BANKA.getDefaultTrader());
		assertEquals("BANKA-API (BANKA)", FixOptionProviderAPI.TO_STATUS_DETAIL.apply(BANKA));
		assertEquals("ACME-FUND-1", BANKA.getProviderAccount("ACME", "ACME-1"));
		assertNull(BANKA.getProviderAccount("ACME", "ACME-2"));
		assertEquals("ACMEBRK", BANKA.getProviderBreakAccount("ACME"));
		assertEquals("ACME-FUND-1", BANKA.getMappedProviderAccount("ACME", "ACME-1"));
		// ACME-2 has no provider account of its own, so the mapped lookup falls back to the break
		// account ACMEBRK.
		assertEquals("ACMEBRK", BANKA.getMappedProviderAccount("ACME", "ACME-2"));
		assertEquals("ACME-FUND-1", BANKA.getMappedProviderOptionAccount("ACME", "ACME-1"));
		assertEquals("ACMEBRK", BANKA.getMappedProviderOptionAccount("ACME", "ACME-3")); // not enabled for options
		assertEquals("Acme Corporation", BANKA.getProviderCustomer("ACME"));
		assertEquals("ACM", BANKA.getCustMnemonic("ACME"));
		assertEquals("jane.smith", BANKA.getUserLogon("jane"));
		assertEquals("JSM", BANKA.getUserMnemonic("jane"));
		assertEquals("NYC10", BANKA.getCutoffCode("NY10"));
		assertNull(BANKA.getCutoffCode("TOK15"));
		assertEquals("LON", BANKA.getLocationCode("LDN"));

		// BANKB has a provider id, 202, but none of the other rows, so each of its other lookups
		// gives null.
		FixOptionProviderAPI unknown = new FixOptionProviderAPI("BANKB", "BANKB-API");
		assertEquals(202L, unknown.getProviderId());
		assertNull(unknown.getDefaultTrader());
		assertNull(unknown.getProviderBreakAccount("ACME"));
		assertNull(unknown.getMappedProviderOptionAccount("ACME", "ACME-1"));
		assertNull(unknown.getUserMnemonic("jane"));
		// A name with no provider row gives a null id rather than an exception.
		assertNull(new FixOptionProviderAPI("BANKZ", "X").getProviderId());
	}
}
