/*
 * Round-trips option messages through a MessageBuilder and a MessageParser, then compares what is
 * read back with what was sent, mostly by toString. Each test follows the same steps: point the
 * shared builder at a fresh pool buffer with setBuffer, call reset with a message type, add the
 * fields, then call finishAndFlip. It then wraps the buffer in a new parser and reads it back.
 * Reading a header with getDestinations or matchesDestination moves the parser, so bufferReset
 * must come before a second read of the same message. The order(n) fixture gives every test the
 * same fully populated order.
 */
package com.mibevo.core.options.messaging;

import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.*;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.collections.ByteArrayMsgPool;
import org.junit.jupiter.api.Test;

import java.util.LinkedList;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Option orders, status updates, errors, versions and acks through build and parse. */
class OptionMessagesTest {

	/**
	 * Hands out the buffers, both through pool::getByteArray to the order parser and to setBuffer
	 * for messages built by hand, so no test writes over a buffer an earlier read still holds.
	 */
	private final ByteArrayMsgPool pool = new ByteArrayMsgPool();
	private final MessageBuilder builder = new MessageBuilder("STP");
	/**
	 * Built with the same name as the builder, and the first test expects a message for the "STP"
	 * destination to match it.
	 */
	private final OptionOrderParser orderParser = new OptionOrderParser("STP");

	/**
	 * Builds an order with the given number of structures. Each structure has two legs with two
	 * allocations each and an ask premium on every leg. The order also has one hedge trade. The
	 * rate string differs by structure and leg: structure 1, leg 0 gets "1.110".
	 */
	private static OptionOrder order(int structures) {
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setMibevoId(5001);
		order.setMibevoRequestId(4001);
		order.setClientOrderId("CL-1");
		order.setClient("ACME");
		order.setStatus(OptionOrderStatus.EXECUTED);
		order.setExecutionMethod(ExecutionMethod.SEND_DETAILS);
		order.setMaker("BANKA");
		// Called a second time on purpose: the first test expects getMakers to hold both names, so
		// this call adds a maker and does not replace the first.
		order.setMaker("BANKB");
		order.getPricingParams().setTradeDate(new DiscreteDate(20809));
		order.getPricingParams().setGlobalSolveForField(SolveForField.PREMIUM);
		for (int s = 0; s < structures; s++) {
			OptionStructure structure = order.addStructure();
			structure.setStrategy(OptionStrategy.RISK_REVERSAL);
			structure.setSubStrategy(OptionSubStrategy.VANILLA);
			for (int l = 0; l < 2; l++) {
				OptionTrade leg = new OptionTrade("EUR", "USD");
				// Leg 0 is an ask call and leg 1 a bid put, so both sides and both option types go
				// through the round trip.
				leg.setCall(l == 0);
				leg.setSide(l == 0 ? PriceSide.ASK : PriceSide.BID);
				leg.setNotionalAmount(new FXAPrice("1000000.00"));
				leg.setRate(new FXAPrice("1.1" + s + l));
				leg.setCut("NY10");
				leg.setExpiry(new DiscreteDate(20899));
				leg.setDelivery(new DiscreteDate(20901));
				leg.setRequestedStrikeType(OptionStrikeType.DELTA);
				for (String account : new String[] { "ACME-1", "ACME-2" }) {
					OptionTrade.OptionAllocation a = leg.createAllocation();
					a.setAccount(account);
					a.setAmount(new FXAPrice("500000.00"));
					leg.addOptionAllocation(a);
				}
				structure.addOption(leg);
				// The priced trade for leg l is read only after the leg is added. The first test
				// reads this premium back through getTotalPremium(ASK) as "11000.00".
				structure.getPricedTrade(l).setAskPremium(new FXAPrice("11000.00"), new FXAPrice("1.1000"));
			}
		}
		BaseTrade hedge = new BaseTrade("EUR", "USD");
		hedge.setSide(PriceSide.BID);
		hedge.setNotionalAmount(new FXAPrice("250000.00"));
		hedge.setRate(new FXAPrice("1.10250"));
		// The hedge allocation is given no amount or side; the first test expects its trade side
		// to read back as BID, the hedge's own side.
		BaseTrade.Allocation a = hedge.createAllocation();
		a.setAccount("ACME-1");
		hedge.addAllocation(a);
		order.addHedgeTrade(hedge);
		return order;
	}

	/**
	 * Each call makes a new parser over the buffer, so reading one message never moves the
	 * position of another parser.
	 */
	private static MessageParser parser(ByteArray msg) {
		MessageParser p = new MessageParser();
		p.setBuffer(msg);
		return p;
	}

	@Test
	void anOrderOfSeveralStructuresHedgesAndAllocationsComesBackWhole() {
		OptionOrder order = order(2);
		ByteArray[] messages = orderParser.buildOptionOrderMessages(builder, (short) 20510, Set.of("STP"), order,
				pool::getByteArray);
		// Two structures still fit in one message, so no transaction wrapper is added.
		assertEquals(1, messages.length);
		MessageParser p = parser(messages[0]);
		assertEquals(20510, p.getMsgType());
		assertTrue(OptionOrderParser.matchesDestination(p, "STP"));
		// matchesDestination has read the header, so the parser is rewound before the full parse
		// starts at the beginning again.
		p.bufferReset();
		OptionOrder read = orderParser.parseOptionOrderMessage(p);
		// Comparing toString covers every field the order prints; the checks below add fields that
		// toString may not show.
		assertEquals(order.toString(), read.toString());
		assertEquals(Set.of("BANKA", "BANKB"), read.getMakers());
		assertEquals(OptionStrikeType.DELTA, read.getStructure(1).getOption(0).getRequestedStrikeType());
		assertEquals("11000.00", read.getStructure(1).getPricedTrade(1).getTotalPremium(PriceSide.ASK).toString());
		assertEquals(PriceSide.BID, read.getHedgeTrade(0).getAllocations().get(0).getTradeSide());

		// No destination set this time, and a sender sub ID passed as a trailing argument, which
		// is then read back.
		ByteArray[] withSubId = orderParser.buildOptionOrderMessages(builder, (short) 20510, null, order,
				pool::getByteArray, "jane");
		assertEquals("jane", orderParser.parseOptionOrderMessage(parser(withSubId[0])).getSenderSubId());
	}

	@Test
	void aBigOrderGoesAsATransactionThatReadsBackAsOne() {
		// With 150 structures of two legs each, the order is too big for one message, so the
		// builder splits it into a transaction.
		OptionOrder order = order(150);
		ByteArray[] messages = orderParser.buildOptionOrderMessages(builder, (short) 20656, null, order,
				pool::getByteArray);
		assertTrue(messages.length > 3, "start, parts, end");
		MessageParser p = parser(messages[0]);
		// The first message carries its own type instead of the order type and opens the
		// transaction; the last message, checked below, has another type of its own.
		assertEquals(29697, p.getMsgType());
		assertTrue(p.isPartOfTransaction());
		int id = p.getTransactionId();
		assertEquals(29698, parser(messages[messages.length - 1]).getMsgType());
		LinkedList<ByteArray> parts = new LinkedList<>();
		// Only the middle messages carry the order type; each must carry the same transaction ID
		// as the opening message.
		for (int i = 1; i < messages.length - 1; i++) {
			MessageParser part = parser(messages[i]);
			assertEquals(20656, part.getMsgType());
			assertEquals(id, part.getTransactionId());
			// Reading the header above moved the buffer, so each part is rewound to its first byte
			// before it is queued for the list parse.
			messages[i].position(0);
			parts.add(messages[i]);
		}
		// The opening and closing messages are left out: only the parts, in order, make up the
		// order.
		p.setBuffer(parts);
		assertEquals(order.toString(), orderParser.parseOptionOrderMessage(p).toString());
	}

	@Test
	void anUnreadableOrderIsNull() {
		builder.setBuffer(pool.getByteArray());
		builder.reset((short) 20503);
		// Only a structure and a cut are given, with no IDs or currencies; the parser must return
		// null for this message, not throw.
		builder.put(OptionOrderParser.STRUCTURE, "CALL");
		builder.put(OptionOrderParser.CUT, "NY10");
		builder.finishAndFlip();
		assertNull(orderParser.parseOptionOrderMessage(parser(builder.getBuffer())));
	}

	@Test
	void statusUpdatesAndErrors() {
		OptionOrder order = order(1);
		order.setText("quoted");
		builder.setBuffer(pool.getByteArray());
		builder.reset((short) 20500);
		// Sends the status to two destinations as provider "BANKA"; the last argument is null.
		OptionOrderParser.buildStatusUpdateMessage(builder, Set.of("CLIENT", "BANKA-API"), order, "BANKA", null);
		builder.finishAndFlip();
		MessageParser p = parser(builder.getBuffer());
		// getDestinations returns an array, and turning it into a set makes the check ignore
		// order.
		assertEquals(Set.of("CLIENT", "BANKA-API"), Set.of(OptionOrderParser.getDestinations(p)));
		p.bufferReset();
		assertFalse(OptionOrderParser.matchesDestination(p, "BANKB-API"));
		p.bufferReset();
		// parseStatusUpdateMessage fills an order the caller passes in. Only the request ID,
		// provider, text and status are checked, so the empty currencies do not matter.
		OptionOrder status = new OptionOrder("", "");
		OptionOrderParser.parseStatusUpdateMessage(p, status);
		assertEquals(4001, status.getMibevoRequestId());
		assertEquals("BANKA", status.getRespondingProvider());
		assertEquals("quoted", status.getText());
		assertEquals(OptionOrderStatus.EXECUTED, status.getStatus());

		builder.setBuffer(pool.getByteArray());
		builder.reset((short) 20676);
		// The request ID is written as a long, and the error holder reads it back as 4001.
		builder.put(OptionOrderParser.MIBEVO_REQUEST_ID, 4001L);
		builder.put(OptionOrderParser.TEXT, "no vol surface");
		builder.finishAndFlip();
		OptionErrorMessageHolder error = new OptionErrorMessageHolder();
		OptionOrderParser.parseErrorMessage(parser(builder.getBuffer()), error);
		assertEquals(4001, error.getMibevoRequestId());
		assertEquals("no vol surface", error.getText());
	}

	@Test
	void versionsAndAcks() {
		OptionOrder order = order(1);
		order.setRootOrderId(90);
		order.setVersion(3);
		order.setOffCoreId("STP-9");
		// The version takes its fields from the order; the root ID, version number and off-core ID
		// are set first so they appear in the version's toString.
		OptionOrderVersion version = new OptionOrderVersion(order);
		version.setOrderBookId(77);
		builder.setBuffer(pool.getByteArray());
		builder.reset((short) 20569);
		OptionOrderVersionParser.buildOptionOrderVersionMessage(builder, version);
		builder.finishAndFlip();
		assertEquals(version.toString(), OptionOrderVersionParser.parseOptionOrderVersion(parser(builder.getBuffer())).toString());

		// Only the ack gets a source system, so the loop checks messages both with and without
		// one.
		GenericAckNack ack = GenericAckNack.createAck("CL-1", "STP-9", "5001");
		ack.setSourceSystem("STP");
		GenericAckNack nack = GenericAckNack.createNack("CL-2", "STP-10", "no such account");
		for (GenericAckNack sent : new GenericAckNack[] { ack, nack }) {
			builder.setBuffer(pool.getByteArray());
			builder.reset((short) 20611);
			OptionsAckParser.buildAckMessage(builder, sent);
			builder.finishAndFlip();
			assertEquals(sent.toString(), OptionsAckParser.parseAckMessage(parser(builder.getBuffer())).toString());
		}
	}
}
