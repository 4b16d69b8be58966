/*
 * Converts option orders to and from flat tag/value messages, using MessageParser to read and
 * MessageBuilder to write, and builds the smaller status-update, error, routing and rerouting
 * messages from the same tags. Parsing walks the fields in order and keeps the current structure,
 * trade, priced leg and allocation as context, so each field lands on the last group opened before
 * it. Building writes the order-level fields first, then the groups, and calls a split hook before
 * each group and allocation. When a buffer nears capacity, the hook closes it as one part of a
 * transaction whose id comes from a counter shared by every instance. Start and end control
 * messages are then added around the parts.
 */
package com.mibevo.core.options.messaging;

import com.mibevo.core.applications.options.quoterouter.OptionProviderRoutingResult;
import com.mibevo.core.applications.options.quoterouter.OptionRoutingResult;
import com.mibevo.core.busutils.MakerEntityType;
import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.busutils.TradeBookingType;
import com.mibevo.core.busutils.TradeSource;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.oms2.pta.PTAOptionOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.options.*;
import com.mibevo.core.sef.model.CTICode;
import com.mibevo.core.sef.model.SEFVenue;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Option order messages, and the tags of every option message (orders, status updates, errors,
 * routing, versions and acks), kept here in one place.
 *
 * An order is written as flat fields: the order's own, then for each structure a STRUCTURE field
 * (its strategy) followed by its legs, each starting with a LEG field (CALL or PUT) and followed by
 * its allocations, each starting with an ALLOCATION field (the account); then the hedges, each
 * starting with a HEDGE field (its pair) and followed by its allocations. Enums go by name, the
 * status, execution method and hedge type by short name, the strike types by database name and
 * dates as day counts. An order too big for one buffer is sent as a transaction of parts, split
 * between structures, legs, hedges or allocations.
 */
public class OptionOrderParser {

	public static final short MIBEVO_ID = 6000;
	public static final short MIBEVO_REQUEST_ID = 6001;
	public static final short PERSISTENT_ORDER_ID = 6002;
	public static final short ROOT_ORDER_ID = 6003;
	public static final short VERSION = 6004;
	public static final short CLIENT_ORDER_ID = 6005;
	public static final short OFF_CORE_ID = 6006;
	public static final short SENDER_SUB_ID = 6007;
	public static final short CCY1 = 6008;
	public static final short CCY2 = 6009;
	public static final short CLIENT = 6010;
	public static final short USER = 6011;
	public static final short USER_MNEMONIC = 6012;
	public static final short PARTICIPANT_A = 6013;
	public static final short PARTICIPANT_B = 6014;
	public static final short MAKER = 6015;
	public static final short MAKER_ENTITY_TYPE = 6016;
	public static final short ROUTED_MAKER_ENTITY_TYPE = 6017;
	public static final short EXECUTING_PROVIDER = 6018;
	public static final short RESPONDING_PROVIDER = 6019;
	public static final short RESPONDING_SOURCE = 6020;
	public static final short SOURCE = 6021;
	public static final short IS_CAR = 6022;
	public static final short REQUEST_DI = 6023;
	public static final short EXECUTION_METHOD = 6024;
	public static final short VENUE = 6025;
	public static final short SEF_VENUE = 6026;
	public static final short HEDGE_SEF_VENUE = 6027;
	public static final short TIME_TO_LIVE = 6028;
	public static final short TEXT = 6029;
	public static final short STATUS = 6030;
	public static final short HEDGE_TYPE = 6031;
	public static final short VALID_PRICES = 6032;
	public static final short MID_MKT_VALID = 6033;
	public static final short MID_MKT_VALUE = 6034;
	public static final short PROVIDER_ASK_QUOTE_ID = 6035;
	public static final short PROVIDER_BID_QUOTE_ID = 6036;
	public static final short TRADE_DATE = 6037;
	public static final short SOLVE_FOR = 6038;
	public static final short OMS = 6039;
	public static final short MAKER_FINANCIAL_ENTITY_DEF = 6040;
	public static final short PROVIDER_LEI = 6041;
	public static final short DESTINATION = 6042;
	public static final short PREMIUM_CCY = 6043;
	public static final short BOOKING_TYPE = 6044;
	public static final short USI = 6045;
	public static final short TAKER_CTI = 6046;
	public static final short MAKER_CTI = 6047;
	public static final short MAKER_BRANCH = 6048;

	public static final short STRUCTURE = 6050;
	public static final short SUB_STRATEGY = 6051;

	public static final short LEG = 6060;
	public static final short SIDE = 6061;
	public static final short NOTIONAL_CCY = 6062;
	public static final short NOTIONAL = 6063;
	public static final short RATE = 6064;
	public static final short CONTRACT = 6065;
	public static final short STRIKE_TYPE = 6066;
	public static final short REQUESTED_STRIKE_TYPE = 6067;
	public static final short CUT = 6068;
	public static final short EXPIRY = 6069;
	public static final short DELIVERY = 6070;
	public static final short SETTLEMENT = 6071;
	public static final short VALUE_DATE = 6072;
	public static final short REPORTING_PARTY = 6073;
	public static final short COUNTER_AMOUNT = 6074;

	/**
	 * The eight price tags must stay contiguous, ask before bid, each side in the order price,
	 * spot, premium, strike. readPrice derives side and field from the offset, and writeOrder
	 * writes first+1..first+3.
	 */
	public static final short ASK_PRICE = 6080;
	public static final short ASK_SPOT = 6081;
	public static final short ASK_PREMIUM = 6082;
	public static final short ASK_STRIKE = 6083;
	public static final short BID_PRICE = 6084;
	public static final short BID_SPOT = 6085;
	public static final short BID_PREMIUM = 6086;
	public static final short BID_STRIKE = 6087;

	public static final short HEDGE = 6090;

	public static final short ALLOCATION = 6100;
	public static final short ALLOCATION_SIDE = 6101;
	public static final short ALLOCATION_AMOUNT = 6102;
	public static final short ALLOCATION_LEI = 6103;

	/**
	 * Routing tags are only written here, after the order's fields, one group of four per
	 * provider.
	 */
	public static final short ROUTING_PROVIDER = 6110;
	public static final short ROUTING_INTERFACE = 6111;
	public static final short ROUTING_POSITION = 6112;
	public static final short ROUTING_DEFAULT = 6113;
	public static final short ORIGINAL_PROVIDER = 6114;
	public static final short ROUTED_PROVIDER = 6115;

	public static final short ORDER_BOOK_ID = 6120;

	public static final short ACK_MIBEVO_ID = 6130;
	public static final short ACK_SUCCESS = 6131;
	public static final short ACK_REASON = 6132;
	public static final short ACK_SOURCE_SYSTEM = 6133;

	/**
	 * These are message types for the empty control messages that open and close a split order,
	 * not field tags.
	 */
	public static final short TRANSACTION_START = 29697;
	public static final short TRANSACTION_END = 29698;

	/**
	 * Shared by all instances. It is seeded from the low 24 bits of nanoTime, and each id is
	 * masked with 0x7FFFFFFF, so an id is never negative and cannot clash with the -1 "not split"
	 * mark.
	 */
	private static final AtomicInteger transactionIds = new AtomicInteger((int) (System.nanoTime() & 0xFFFFFF));

	/**
	 * Used only as the logger source when a message cannot be read.
	 */
	private final String senderName;

	public OptionOrderParser(String senderName) {
		this.senderName = senderName;
	}

	/** The order in the message, read from the parser's position; null when it cannot be read. */
	public OptionOrder parseOptionOrderMessage(MessageParser parser) {
		// The currencies start as null and are filled in by the CCY1 and CCY2 fields. Legs copy
		// the order's currencies when their LEG field is read, so those fields must come first, as
		// writeOrder puts them.
		OptionOrder order = new OptionOrder(null, null);
		// The current group context. A group field that arrives before its parent, such as
		// SUB_STRATEGY before any STRUCTURE, dereferences null; that is caught below and yields
		// null.
		OptionStructure structure = null;
		BaseTrade trade = null;
		PricedOptionTrade priced = null;
		BaseTrade.Allocation allocation = null;
		try {
			while (parser.hasNext()) {
				short tag = parser.nextTag();
				// Order-level tags are tried first, so an order field that appears after a leg
				// still sets the order, not the leg.
				if (readOrderField(parser, tag, order))
					continue;
				switch (tag) {
				case STRUCTURE:
					structure = order.addStructure();
					structure.setStrategy(OptionStrategy.valueOfName(parser.valueAsString()));
					break;
				case SUB_STRATEGY:
					structure.setSubStrategy(OptionSubStrategy.getEnumByName(parser.valueAsString()));
					break;
				case LEG:
					OptionTrade leg = new OptionTrade(order.getCcy1(), order.getCcy2());
					leg.setCall("CALL".equals(parser.valueAsString()));
					structure.addOption(leg);
					// The leg was just appended, so its priced trade is at index size()-1. Price
					// tags that follow go there.
					priced = structure.getPricedTrade(structure.size() - 1);
					trade = leg;
					break;
				case HEDGE:
					String pair = parser.valueAsString();
					// The pair is split after three characters, so "EURUSD" gives EUR and USD. A
					// value shorter than three characters throws, and the whole order reads as
					// null.
					trade = new BaseTrade(pair.substring(0, 3), pair.substring(3));
					order.addHedgeTrade(trade);
					// Hedges carry no prices. Clearing priced keeps later price tags from being
					// applied to the last leg.
					priced = null;
					break;
				case ALLOCATION:
					// The allocation joins the current trade, leg or hedge. The ALLOCATION_*
					// fields after it apply to it until the next ALLOCATION.
					allocation = trade.createAllocation();
					allocation.setAccount(parser.valueAsString());
					trade.addAllocation(allocation);
					break;
				case ALLOCATION_SIDE:
					allocation.setTradeSide(PriceSide.valueOf(parser.valueAsString()));
					break;
				case ALLOCATION_AMOUNT:
					allocation.setAmount(parser.valueAsFXAPrice());
					break;
				case ALLOCATION_LEI:
					allocation.setLEI(parser.valueAsString());
					break;
				default:
					// Trade fields are tried before prices. Any tag that neither reads must have
					// its value skipped, or the parser would take the value as the next tag.
					if (!readTradeField(parser, tag, trade) && !readPrice(parser, tag, priced))
						parser.skipValue();
				}
			}
			return order;
		} catch (RuntimeException e) {
			Logger.error(senderName, "cannot read the option order in", parser, e);
			return null;
		}
	}

	/**
	 * Returns true only when the tag is an order field and its value has been consumed. On false
	 * nothing was read, and the caller must read or skip the value.
	 */
	private static boolean readOrderField(MessageParser p, short tag, OptionOrder o) {
		switch (tag) {
		case MIBEVO_ID: o.setMibevoId(p.valueAsLong()); break;
		case MIBEVO_REQUEST_ID: o.setMibevoRequestId(p.valueAsLong()); break;
		case PERSISTENT_ORDER_ID: o.setPersistentOrderId(p.valueAsLong()); break;
		case ROOT_ORDER_ID: o.setRootOrderId(p.valueAsLong()); break;
		case VERSION: o.setVersion(p.valueAsLong()); break;
		case CLIENT_ORDER_ID: o.setClientOrderId(p.valueAsString()); break;
		case OFF_CORE_ID: o.setOffCoreId(p.valueAsString()); break;
		case SENDER_SUB_ID: o.setSenderSubId(p.valueAsString()); break;
		case CCY1: o.setCcy1(p.valueAsString()); break;
		case CCY2: o.setCcy2(p.valueAsString()); break;
		case CLIENT: o.setClient(p.valueAsString()); break;
		case USER: o.setUser(p.valueAsString()); break;
		case USER_MNEMONIC: o.setUserMnemonic(p.valueAsString()); break;
		case PARTICIPANT_A: o.setParticipantA(p.valueAsString()); break;
		case PARTICIPANT_B: o.setParticipantB(p.valueAsString()); break;
		case MAKER: o.setMaker(p.valueAsString()); break;
		case MAKER_ENTITY_TYPE: o.setMakerEntityType(MakerEntityType.valueOf(p.valueAsString())); break;
		case ROUTED_MAKER_ENTITY_TYPE: o.setRoutedMakerEntityType(MakerEntityType.valueOf(p.valueAsString())); break;
		case EXECUTING_PROVIDER: o.setExecutingProvider(p.valueAsString()); break;
		case RESPONDING_PROVIDER: o.setRespondingProvider(p.valueAsString()); break;
		case RESPONDING_SOURCE: o.setRespondingSource(p.valueAsString()); break;
		case SOURCE: o.setSource(TradeSource.valueOf(p.valueAsString())); break;
		case IS_CAR: o.setIsCar(p.valueAsBoolean()); break;
		case REQUEST_DI: o.setRequestDI(p.valueAsBoolean()); break;
		case EXECUTION_METHOD: o.setExecutionMethod(ExecutionMethod.valueOfShortName(p.valueAsString())); break;
		case VENUE: o.setVenue(RegVenue.valueOf(p.valueAsString())); break;
		case SEF_VENUE: o.setSefVenue(SEFVenue.valueOf(p.valueAsString())); break;
		case HEDGE_SEF_VENUE: o.setHedgeSefVenue(SEFVenue.valueOf(p.valueAsString())); break;
		case TIME_TO_LIVE: o.setTimeToLiveInSeconds(p.valueAsInt()); break;
		case TEXT: o.setText(p.valueAsString()); break;
		case STATUS: o.setStatus(OptionOrderStatus.valueOfShortName(p.valueAsString())); break;
		case HEDGE_TYPE: o.setHedgeType(OptionHedgeType.valueOfShortName(p.valueAsString())); break;
		case VALID_PRICES: o.setValidPrices(p.valueAsBoolean()); break;
		case MID_MKT_VALID: o.setMidMktValid(p.valueAsBoolean()); break;
		case MID_MKT_VALUE: o.setMidMktValue(p.valueAsFXAPrice()); break;
		case PROVIDER_ASK_QUOTE_ID: o.setProviderAskQuoteId(p.valueAsString()); break;
		case PROVIDER_BID_QUOTE_ID: o.setProviderBidQuoteId(p.valueAsString()); break;
		// Dates travel as day counts and are rebuilt as DiscreteDate, the reverse of getDayCount
		// in writeOrder.
		case TRADE_DATE: o.getPricingParams().setTradeDate(new DiscreteDate(p.valueAsInt())); break;
		case SOLVE_FOR: o.getPricingParams().setGlobalSolveForField(SolveForField.valueOfName(p.valueAsString())); break;
		case OMS: o.setOMS(p.valueAsBoolean()); break;
		case MAKER_FINANCIAL_ENTITY_DEF: o.setMakerFinancialEntityDef(p.valueAsString()); break;
		case PROVIDER_LEI: o.setProviderLEI(p.valueAsString()); break;
		case PREMIUM_CCY: o.setPremiumCcy(p.valueAsString()); break;
		case BOOKING_TYPE: o.setBookingType(TradeBookingType.valueOf(p.valueAsString())); break;
		case USI: o.setUSI(p.valueAsString()); break;
		case TAKER_CTI: o.setTakerCTICode(CTICode.valueOf(p.valueAsString())); break;
		case MAKER_CTI: o.setMakerCTICode(CTICode.valueOf(p.valueAsString())); break;
		case MAKER_BRANCH: o.setMakerBranch(p.valueAsString()); break;
		default: return false;
		}
		return true;
	}

	private static boolean readTradeField(MessageParser p, short tag, BaseTrade t) {
		// leg is null when the current trade is a hedge, so the option-only tags below need a leg
		// to be current.
		OptionTrade leg = t instanceof OptionTrade ? (OptionTrade) t : null;
		switch (tag) {
		case SIDE: t.setSide(PriceSide.valueOf(p.valueAsString())); break;
		case NOTIONAL_CCY: t.setNotionalCcy(p.valueAsString()); break;
		case NOTIONAL: t.setNotionalAmount(p.valueAsFXAPrice()); break;
		case RATE: t.setRate(p.valueAsFXAPrice()); break;
		case VALUE_DATE: t.setValueDate(new DiscreteDate(p.valueAsInt())); break;
		case REPORTING_PARTY: t.setReportingParty(MakerTaker.valueOf(p.valueAsString())); break;
		case COUNTER_AMOUNT: t.setCounterAmount(p.valueAsFXAPrice()); break;
		case CONTRACT: leg.setContract(Contract.valueOfName(p.valueAsString())); break;
		case STRIKE_TYPE: leg.setStrikeType(OptionStrikeType.valueOfDBName(p.valueAsString())); break;
		case REQUESTED_STRIKE_TYPE: leg.setRequestedStrikeType(OptionStrikeType.valueOfDBName(p.valueAsString())); break;
		case CUT: leg.setCut(p.valueAsString()); break;
		case EXPIRY: leg.setExpiry(new DiscreteDate(p.valueAsInt())); break;
		case DELIVERY: leg.setDelivery(new DiscreteDate(p.valueAsInt())); break;
		case SETTLEMENT: leg.setSettlementType(SettlementType.valueOf(p.valueAsString())); break;
		default: return false;
		}
		return true;
	}

	private static boolean readPrice(MessageParser p, short tag, PricedOptionTrade priced) {
		// Tags outside 6080..6087 are not prices. priced is only dereferenced inside the range.
		if (tag < ASK_PRICE || tag > BID_STRIKE)
			return false;
		// A tag below BID_PRICE is an ask field. For example, 6082 is ask and 6086 is bid.
		OptionPrice price = priced.getPrice(tag < BID_PRICE ? PriceSide.ASK : PriceSide.BID);
		FXAPrice value = p.valueAsFXAPrice();
		// The offset within a side picks the field. BID_PREMIUM is 6086: (6086-6080)%4 = 2, so
		// total premium; ASK_STRIKE is 6083: 3%4 = 3, so strike.
		switch ((tag - ASK_PRICE) % 4) {
		case 0: price.setPrice(value); break;
		case 1: price.setSpot(value); break;
		case 2: price.setTotalPremium(value); break;
		default: price.setStrike(value);
		}
		return true;
	}

	public ByteArray[] buildOptionOrderMessages(MessageBuilder builder, short type, Set<String> destinations,
			OptionOrder order, ByteArraySupplier supplier) {
		// Writes the order's own sender sub id.
		return buildOptionOrderMessages(builder, type, destinations, order, supplier, order.getSenderSubId());
	}

	/**
	 * The messages of the order, each finished: one, or a transaction (start, parts, end) when the
	 * order does not fit in one buffer.
	 * @param destinations null for none
	 * @param senderSubId written as the order's sender sub id
	 */
	public ByteArray[] buildOptionOrderMessages(MessageBuilder builder, short type, Set<String> destinations,
			OptionOrder order, ByteArraySupplier supplier, String senderSubId) {
		List<ByteArray> messages = new ArrayList<>();
		// A one-element array so the lambda can set it. -1 means the order has not been split.
		int[] transaction = { -1 };
		builder.setBuffer(supplier.fetchByteArray());
		builder.reset(type);
		Runnable split = () -> {
			// Splits only when fewer than 4096 bytes are left. With capacity 65536, position 61000
			// passes (61000 < 61440) and writing continues, but 62000 splits. The headroom must
			// hold whatever is written before the next split point.
			if (builder.getBuffer().position() < builder.getBuffer().capacity() - 4096)
				return;
			if (transaction[0] < 0)
				transaction[0] = transactionIds.incrementAndGet() & 0x7FFFFFFF;
			// The full buffer is finished with the id and kept. The fresh buffer gets the same
			// type and id, so the following parts, including the last, carry it too.
			builder.setTransactionId(transaction[0]);
			builder.finishAndFlip();
			messages.add(builder.getBuffer());
			builder.setBuffer(supplier.fetchByteArray());
			builder.reset(type);
			builder.setTransactionId(transaction[0]);
		};
		// Destinations go only into the first buffer. After a split, the later parts carry no
		// DESTINATION fields.
		writeDestinations(builder, destinations);
		writeOrder(builder, order, senderSubId, split);
		builder.finishAndFlip();
		messages.add(builder.getBuffer());
		// After a split, START goes first and END last. Two splits give five buffers: START, three
		// parts, END.
		if (transaction[0] >= 0) {
			messages.add(0, control(builder, supplier, TRANSACTION_START, transaction[0]));
			messages.add(control(builder, supplier, TRANSACTION_END, transaction[0]));
		}
		return messages.toArray(new ByteArray[0]);
	}

	/**
	 * Each control message is an empty message with a fresh buffer from the supplier. It leaves
	 * the builder pointing at that buffer.
	 */
	private static ByteArray control(MessageBuilder builder, ByteArraySupplier supplier, short type, int transaction) {
		builder.setBuffer(supplier.fetchByteArray());
		builder.reset(type);
		builder.setTransactionId(transaction);
		builder.finishAndFlip();
		return builder.getBuffer();
	}

	private static void writeDestinations(MessageBuilder b, Set<String> destinations) {
		if (destinations != null)
			for (String d : destinations)
				b.put(DESTINATION, d);
	}

	/**
	 * A missing enum is written as null rather than throwing.
	 */
	private static String name(Enum<?> e) {
		return e == null ? null : e.name();
	}

	/** Writes the order's fields; split runs where the message may be split. */
	private static void writeOrder(MessageBuilder b, OptionOrder o, String senderSubId, Runnable split) {
		// The currencies go first because the reader needs them before any LEG creates an
		// OptionTrade.
		b.put(CCY1, o.getCcy1());
		b.put(CCY2, o.getCcy2());
		b.put(MIBEVO_ID, o.getMibevoId());
		b.put(MIBEVO_REQUEST_ID, o.getMibevoRequestId());
		b.put(PERSISTENT_ORDER_ID, o.getPersistentOrderId());
		b.put(ROOT_ORDER_ID, o.getRootOrderId());
		b.put(VERSION, o.getVersion());
		b.put(CLIENT_ORDER_ID, o.getClientOrderId());
		b.put(OFF_CORE_ID, o.getOffCoreId());
		b.put(SENDER_SUB_ID, senderSubId);
		b.put(CLIENT, o.getClient());
		b.put(USER, o.getUser());
		b.put(USER_MNEMONIC, o.getUserMnemonic());
		b.put(PARTICIPANT_A, o.getParticipantA());
		b.put(PARTICIPANT_B, o.getParticipantB());
		for (String maker : o.getMakers())
			b.put(MAKER, maker);
		b.put(MAKER_ENTITY_TYPE, name(o.getMakerEntityType()));
		b.put(ROUTED_MAKER_ENTITY_TYPE, name(o.getRoutedMakerEntityType()));
		b.put(EXECUTING_PROVIDER, o.getExecutingProvider());
		b.put(RESPONDING_PROVIDER, o.getRespondingProvider());
		b.put(RESPONDING_SOURCE, o.getRespondingSource());
		b.put(SOURCE, name(o.getSource()));
		b.put(IS_CAR, o.IsCar());
		b.put(REQUEST_DI, o.isRequestDI());
		b.put(EXECUTION_METHOD, o.getExecutionMethod() == null ? null : o.getExecutionMethod().getShortName());
		b.put(VENUE, name(o.getVenue()));
		b.put(SEF_VENUE, name(o.getSefVenue()));
		b.put(HEDGE_SEF_VENUE, name(o.getHedgeSefVenue()));
		b.put(TIME_TO_LIVE, o.getTimeToLiveInSeconds());
		b.put(TEXT, o.getText());
		b.put(STATUS, o.getStatus() == null ? null : o.getStatus().getShortName());
		b.put(HEDGE_TYPE, o.getHedgeType() == null ? null : o.getHedgeType().getShortName());
		b.put(VALID_PRICES, o.isValidPrices());
		b.put(MID_MKT_VALID, o.isMidMktValid());
		b.put(MID_MKT_VALUE, o.getMidMktValue());
		b.put(PROVIDER_ASK_QUOTE_ID, o.getProviderAskQuoteId());
		b.put(PROVIDER_BID_QUOTE_ID, o.getProviderBidQuoteId());
		// The trade date must be set, since getDayCount is called on it directly. The same holds
		// below for each leg's expiry and delivery and each trade's value date.
		b.put(TRADE_DATE, o.getPricingParams().getTradeDate().getDayCount());
		b.put(SOLVE_FOR, name(o.getPricingParams().getGlobalSolveForField()));
		b.put(OMS, o.isOMS());
		b.put(MAKER_FINANCIAL_ENTITY_DEF, o.getMakerFinancialEntityDef());
		b.put(PROVIDER_LEI, o.getProviderLEI());
		b.put(PREMIUM_CCY, o.getPremiumCcy());
		b.put(BOOKING_TYPE, name(o.getBookingType()));
		b.put(USI, o.getUSI());
		b.put(TAKER_CTI, name(o.getTakerCTICode()));
		b.put(MAKER_CTI, name(o.getMakerCTICode()));
		b.put(MAKER_BRANCH, o.getMakerBranch());
		for (int s = 0; s < o.numberOfStructures(); s++) {
			OptionStructure structure = o.getStructure(s);
			// Split points come only before a structure, leg, hedge or allocation, so a part
			// boundary never falls inside one of their field runs. The order-level fields always
			// go in the first part.
			split.run();
			b.put(STRUCTURE, name(structure.getStrategy()));
			b.put(SUB_STRATEGY, name(structure.getSubStrategy()));
			for (int i = 0; i < structure.size(); i++) {
				split.run();
				OptionTrade leg = structure.getOption(i);
				b.put(LEG, leg.isCall() ? "CALL" : "PUT");
				writeTrade(b, leg);
				b.put(CONTRACT, name(leg.getContract()));
				b.put(STRIKE_TYPE, leg.getStrikeType() == null ? null : leg.getStrikeType().getDBName());
				b.put(REQUESTED_STRIKE_TYPE, leg.getRequestedStrikeType() == null ? null : leg.getRequestedStrikeType().getDBName());
				b.put(CUT, leg.getCut());
				b.put(EXPIRY, leg.getExpiry().getDayCount());
				b.put(DELIVERY, leg.getDelivery().getDayCount());
				b.put(SETTLEMENT, name(leg.getSettlementType()));
				PricedOptionTrade priced = structure.getPricedTrade(i);
				// Both sides are written with the same tag offsets that readPrice decodes. Any
				// side other than ASK takes the bid tags.
				for (PriceSide side : PriceSide.values()) {
					OptionPrice price = priced.getPrice(side);
					short first = side == PriceSide.ASK ? ASK_PRICE : BID_PRICE;
					b.put(first, price.getPrice());
					b.put((short) (first + 1), price.getSpot());
					b.put((short) (first + 2), price.getTotalPremium());
					b.put((short) (first + 3), price.getStrike());
				}
				writeAllocations(b, leg, split);
			}
		}
		for (int h = 0; h < o.numberOfHedges(); h++) {
			split.run();
			BaseTrade hedge = o.getHedgeTrade(h);
			// The pair is sent as ccy1+ccy2, and the reader splits it after three characters.
			b.put(HEDGE, hedge.getCcy1() + hedge.getCcy2());
			writeTrade(b, hedge);
			writeAllocations(b, hedge, split);
		}
	}

	private static void writeTrade(MessageBuilder b, BaseTrade t) {
		b.put(SIDE, name(t.getSide()));
		b.put(NOTIONAL_CCY, t.getNotionalCcy());
		b.put(NOTIONAL, t.getNotionalAmount());
		b.put(RATE, t.getRate());
		b.put(VALUE_DATE, t.getValueDate().getDayCount());
		b.put(REPORTING_PARTY, name(t.getReportingParty()));
		b.put(COUNTER_AMOUNT, t.getCounterAmount());
	}

	private static void writeAllocations(MessageBuilder b, BaseTrade t, Runnable split) {
		for (BaseTrade.Allocation a : t.getAllocations()) {
			split.run();
			// An allocation without an account is sent as an empty account, so it reads back as ""
			// rather than null.
			b.put(ALLOCATION, a.getAccount() == null ? "" : a.getAccount());
			b.put(ALLOCATION_SIDE, name(a.getTradeSide()));
			b.put(ALLOCATION_AMOUNT, a.getAmount());
			b.put(ALLOCATION_LEI, a.getLEI());
		}
	}

	/** Whether the message, from the parser's position, names the destination. */
	public static boolean matchesDestination(MessageParser parser, String destination) {
		// getDestinations reads to the end of the message, so the parser is left past every field
		// once this returns.
		for (String d : getDestinations(parser))
			if (d.equals(destination))
				return true;
		return false;
	}

	/** The destinations that the message, from the parser's position, names. */
	public static String[] getDestinations(MessageParser parser) {
		List<String> destinations = new ArrayList<>();
		// Every field is consumed, and only DESTINATION values are kept, in message order.
		while (parser.hasNext())
			if (parser.nextTag() == DESTINATION)
				destinations.add(parser.valueAsString());
			else
				parser.skipValue();
		return destinations.toArray(new String[0]);
	}

	public static void buildStatusUpdateMessage(MessageBuilder builder, Set<String> destinations, OptionOrder order) {
		buildStatusUpdateMessage(builder, destinations, order, null, null);
	}

	/**
	 * A status update of the order (its ids, status, text and who responded) for the
	 * destinations; provider and text, when not null, stand for the order's responding provider
	 * and text.
	 */
	public static void buildStatusUpdateMessage(MessageBuilder b, Set<String> destinations, OptionOrder o,
			String provider, String text) {
		writeDestinations(b, destinations);
		b.put(MIBEVO_ID, o.getMibevoId());
		b.put(MIBEVO_REQUEST_ID, o.getMibevoRequestId());
		b.put(PERSISTENT_ORDER_ID, o.getPersistentOrderId());
		b.put(CLIENT_ORDER_ID, o.getClientOrderId());
		b.put(OFF_CORE_ID, o.getOffCoreId());
		b.put(CLIENT, o.getClient());
		b.put(USER, o.getUser());
		b.put(STATUS, o.getStatus() == null ? null : o.getStatus().getShortName());
		// A non-null provider or text replaces the order's value in the message only. The order
		// itself is not changed.
		b.put(RESPONDING_PROVIDER, provider != null ? provider : o.getRespondingProvider());
		b.put(RESPONDING_SOURCE, o.getRespondingSource());
		b.put(TEXT, text != null ? text : o.getText());
	}

	/** Reads a status update, from the parser's position, into the order. */
	public static void parseStatusUpdateMessage(MessageParser parser, OptionOrder order) {
		// Only order-level fields are applied. Fields the message lacks leave the order's values
		// as they were.
		while (parser.hasNext())
			if (!readOrderField(parser, parser.nextTag(), order))
				parser.skipValue();
	}

	/** Reads a pricing error, from the parser's position. */
	public static void parseErrorMessage(MessageParser parser, OptionErrorMessageHolder holder) {
		// Only the request id and text are read. Every other value is skipped.
		while (parser.hasNext()) {
			short tag = parser.nextTag();
			if (tag == MIBEVO_REQUEST_ID)
				holder.setMibevoRequestId(parser.valueAsLong());
			else if (tag == TEXT)
				holder.setText(parser.valueAsString());
			else
				parser.skipValue();
		}
	}

	/** The order and where it was routed, provider by provider. */
	public static void buildDealerRoutingMessage(MessageBuilder b, OptionRoutingResult result) {
		// The split hook does nothing, so the whole order must fit in the builder's current
		// buffer.
		writeOrder(b, result.getOrder(), result.getOrder().getSenderSubId(), () -> {
		});
		for (OptionProviderRoutingResult r : result.getProviderRouting()) {
			b.put(ROUTING_PROVIDER, r.getProvider());
			b.put(ROUTING_INTERFACE, r.getProviderInterface());
			b.put(ROUTING_POSITION, r.getOrderingPosition());
			b.put(ROUTING_DEFAULT, r.isDefault());
		}
	}

	/**
	 * A PTA order (its deal's fields, PTAOrderFactory's), its order and where it was routed;
	 * isReject marks one that could not be routed.
	 */
	public static void buildPTARoutingMessage(MessageBuilder b, OptionRoutingResult result, PTAOptionOrder ptaOrder,
			boolean isReject) {
		// The deal fields come first, then the order and its routing, and the reject flag last.
		PTAOrderFactory.buildDealFields(b, ptaOrder, ptaOrder.getSenderId());
		buildDealerRoutingMessage(b, result);
		b.put(PTAOrderFactory.REJECT, isReject);
	}

	/** The order's fields, in the message being built. */
	public static void buildOrderMessage(MessageBuilder b, OptionOrder order) {
		// No split hook runs here, so the order must fit in one buffer.
		writeOrder(b, order, order.getSenderSubId(), () -> {
		});
	}

	/** The order, the provider it was first routed to and where it is routed now (null for nowhere). */
	public static void buildDealerReroutingMessage(MessageBuilder b, OptionOrder order, String originalProvider,
			String routedProvider) {
		// This is never split either. The two provider fields follow the order's fields.
		writeOrder(b, order, order.getSenderSubId(), () -> {
		});
		b.put(ORIGINAL_PROVIDER, originalProvider);
		b.put(ROUTED_PROVIDER, routedProvider);
	}
}
