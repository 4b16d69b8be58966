/*
 * Exercises RestOrder with its Legs and Executions: the state transitions for modify and cancel,
 * how legs net into the order's side and amounts, cloning and reset, the message that buildMessage
 * writes, and fills settled by ExecutionSettlementCalculator. The leg, order and fill helpers
 * build fresh objects on every call, so the tests share no state.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.oms2.managers.ExecutionSettlementCalculator;
import com.mibevo.core.oms2.states.OrderState;
import com.mibevo.core.oms2.types.DealType;
import com.mibevo.core.oms2.types.OrderType;
import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.oms2.types.Tif;
import com.mibevo.core.options.iqRates.CCYPair;
import com.mibevo.core.options.iqRates.Instrument;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Resting orders: their states, legs, message and fills. */
class OmsOrderTest {

	/**
	 * Every leg is EUR/USD with the given dealt currency; a null allInRate leaves the leg with no
	 * rate.
	 */
	private static Leg leg(long id, Side side, String qty, String dealt, String allInRate) {
		Leg leg = new Leg();
		leg.setCoreId(id);
		leg.setLegSide(side);
		leg.setBaseCCY("EUR");
		leg.setTermsCCY("USD");
		leg.setLegDealtCCY(dealt);
		leg.setLegQty(new FXAPrice(qty));
		if (allInRate != null)
			leg.setAllInRate(new FXAPrice(allInRate));
		return leg;
	}

	/**
	 * 77 is the order id that addLeg later stamps on each leg.
	 */
	private static RestOrder order() {
		RestOrder order = new RestOrder(77);
		order.setCustomer("ACME");
		order.setDealType(DealType.SPOT);
		order.setOrderType(OrderType.LIMIT);
		return order;
	}

	@Test
	void stateMachineOfModifyCancelAndTheirReverts() {
		RestOrder order = order();
		assertEquals(OrderState.READY, order.getState());
		order.checkAndSetState(OrderState.MODIFYING);
		// A second MODIFYING while one is pending throws, yet repeating CANCELING is accepted.
		assertThrows(IllegalStateException.class, () -> order.checkAndSetState(OrderState.MODIFYING));
		order.checkAndSetState(OrderState.CANCELING);
		order.checkAndSetState(OrderState.CANCELING);
		order.checkAndSetState(OrderState.MODIFYING); // dropped while a cancel is pending
		assertEquals(OrderState.CANCELING, order.getState());
		// Reverting the cancel restores the state held before both the modify and the cancel, so
		// the modify revert that follows has nothing left to undo.
		order.revertStateForCancel();
		assertEquals(OrderState.READY, order.getState(), "back past the modify");
		order.revertStateForModify();
		assertEquals(OrderState.READY, order.getState());

		order.checkAndSetState(OrderState.PARTIALLY_FILLED);
		order.checkAndSetState(OrderState.MODIFYING);
		// A modify revert restores the state held before MODIFYING, here PARTIALLY_FILLED rather
		// than READY.
		order.revertStateForModify();
		assertEquals(OrderState.PARTIALLY_FILLED, order.getState());
		assertFalse(order.isDone());
		for (OrderState done : new OrderState[] { OrderState.DONE, OrderState.CANCELED, OrderState.DENIED }) {
			// forceSetState bypasses the checks above, and each of DONE, CANCELED and DENIED
			// counts as done.
			order.forceSetState(done);
			assertTrue(order.isDone(), done.getName());
		}
	}

	@Test
	void legsNetIntoTheOrdersSideAndAmounts() {
		RestOrder order = order();
		// With no legs the side is UNKNOWN and the dealt amount is zero.
		assertEquals(Side.UNKNOWN, order.getOrderSide(), "no legs");
		assertTrue(order.getOrderDealtAmt().isZero());
		order.addLeg(leg(1, Side.BUY, "1000000.00", "EUR", "1.1000"));
		order.addLeg(leg(2, Side.SELL, "400000.00", "EUR", "1.2000"));
		// Dealt amounts net by side: 1,000,000 bought less 400,000 sold is 600,000, a BUY. The
		// contra amount instead adds quantity times rate for every leg whatever its side:
		// 1,000,000 × 1.1000 + 400,000 × 1.2000 = 1,580,000.
		assertEquals(Side.BUY, order.getOrderSide());
		assertEquals("600000.00", order.getOrderDealtAmt().toString());
		assertEquals("1580000.00", order.getOrderContrAmt().toString());
		order.addLeg(leg(3, Side.SELL, "600000.00", "EUR", null));
		assertEquals(Side.SELL, order.getOrderSide(), "netted to zero: the last leg's side");
		// Legs are found by core id, and leg 2 was added second, so its index is 1.
		assertEquals(1, order.getIndexByLeg(2));
		assertEquals(77, order.getLeg(0).getOrderId());
	}

	@Test
	void copiesAndAllocationsById() {
		RestOrder order = order();
		Leg leg = leg(1, Side.BUY, "1000000.00", "EUR", null);
		Allocation a = new Allocation();
		a.setAllocDBId(42);
		leg.addAllocation(a);
		order.addLeg(leg);
		order.setPbAccount("PB-1");
		order.setAcctLei("5493000ACME00000001");
		order.setEffectiveTimestamp(1700000000000L);
		// clone gives an order equal to the original that also keeps the effective timestamp.
		assertEquals(order, order.clone());
		assertEquals(1700000000000L, order.clone().getEffectiveTimestamp());
		// Allocations are looked up by leg index and database id.
		assertSame(a, order.getAllocationByDBId(0, 42));
		assertNull(order.getAllocationByDBId(0, 0), "no allocation has id 0");
	}

	@Test
	void resetClearsTheOrderForReuse() {
		RestOrder order = order();
		order.setTimeInForce(Tif.GTC);
		order.setInstrument(Instrument.getSpotInstrument(CCYPair.valueOf("EUR", "USD")));
		order.setCustomerLei("5493000ACME00000001");
		order.setProviderLei("5493000BANK00000001");
		order.setCustIDMDisplayName("Acme Desk");
		order.setFixingToleranceHigh(new FXAPrice("1.1050"));
		// reset sets time in force back to DAY and clears the instrument, the LEIs, the display
		// name and the fixing tolerance, so a reused order carries none of them over.
		order.reset();
		assertEquals(Tif.DAY, order.getTimeInForce());
		assertNull(order.getInstrument());
		assertNull(order.getCustomerLei());
		assertNull(order.getProviderLei());
		assertNull(order.getCustIDMDisplayName());
		assertNull(order.getFixingToleranceHigh());
	}

	@Test
	void restingOrderMessageReadsBack() {
		RestOrder order = order();
		order.setGtmsId(9001);
		// An extra field whose key is a numeric tag goes into the message under that tag; a key
		// that is not a number is left out.
		order.setExtraField("4801", "desk note");
		order.setExtraField("not-a-tag", "kept out");
		Ticket ticket = new Ticket();
		ticket.setAccount("ACME-1");
		ticket.setLei("5493000TICKET0000001");
		Requirement requirement = new Requirement();
		requirement.setCustomerLei("5493000ACME00000001");
		ticket.addRequirement(requirement);
		MessageBuilder builder = new MessageBuilder("OMS");
		builder.setBuffer(ByteArray.allocate(4096));
		builder.reset((short) 20228);
		// buildMessage returns true here, and it takes the ticket's account as tag 1 and its
		// requirement's customer LEI as tag 4694.
		assertTrue(order.buildMessage(builder, ticket, 0));
		builder.finishAndFlip();
		MessageParser p = new MessageParser();
		p.setBuffer(builder.getBuffer());
		Map<Short, String> fields = new HashMap<>();
		while (p.hasNext())
			fields.put(p.nextTag(), p.valueAsString());
		assertEquals("77", fields.get((short) 4222));
		assertEquals("ACME", fields.get((short) 49));
		assertEquals("9001", fields.get((short) 4000));
		// Enums are written as their numeric value in text form.
		assertEquals(String.valueOf((int) OrderState.READY.getValue()), fields.get((short) 4615));
		assertEquals(String.valueOf((int) OrderType.LIMIT.getValue()), fields.get((short) 40));
		assertEquals("ACME-1", fields.get((short) 1));
		assertEquals("5493000ACME00000001", fields.get((short) 4694), "the requirement's LEI");
		assertEquals("desk note", fields.get((short) 4801));
		assertFalse(fields.containsValue("kept out"));
	}

	/**
	 * Every fill is on leg 1 and uses the price as both its last price and its spot rate.
	 */
	private static Execution fill(long id, String qty, String px) {
		Execution e = new Execution();
		e.setCoreId(id);
		e.setLegId(1);
		e.setLastQty(new FXAPrice(qty));
		e.setLastPx(new FXAPrice(px));
		e.setLastSpotRate(new FXAPrice(px));
		return e;
	}

	@Test
	void twoFillsSettleOnALeg() {
		RestOrder order = order();
		Leg leg = leg(1, Side.BUY, "400.00000", "EUR", null);
		order.addLeg(leg);
		ExecutionSettlementCalculator calculator = new ExecutionSettlementCalculator();

		Execution first = fill(11, "100.00000", "1.10000");
		leg.addExecution(first);
		// After 100 of 400 is filled, the execution's leaves quantity is 300 and the order moves
		// to PARTIALLY_FILLED.
		calculator.settleExecution(first, null, order, leg, order);
		assertEquals("100.00000", leg.getCumQty().toString());
		assertEquals("300.00000", first.getLeavesQty().toString());
		assertEquals(OrderState.PARTIALLY_FILLED, order.getState());

		Execution second = fill(12, "300.00000", "1.20000");
		leg.addExecution(second);
		calculator.settleExecution(second, null, order, leg, order);
		assertEquals("400.00000", leg.getCumQty().toString());
		assertTrue(leg.getLeavesQty().isZero());
		// The average is weighted by quantity: (100 × 1.10 + 300 × 1.20) / 400 = 470 / 400 =
		// 1.175. The all-in and spot rates come to the same value because each fill's spot equals
		// its price.
		assertEquals("1.17500", leg.getAvgPrice().toString());
		assertEquals("1.17500", leg.getAllInRate().toString());
		assertEquals(0, new FXAPrice("1.175").compareTo(leg.getSpotRate()), "spot weighted by quantity");
		assertEquals(OrderState.FILLED, order.getState());
		// Without a leg, settleExecution returns null.
		assertNull(calculator.settleExecution(second, null, order, null, order), "no leg");
	}

	@Test
	void aFillOnOneLegLeavesTheOtherOpen() {
		RestOrder order = order();
		Leg filled = leg(1, Side.BUY, "100.00000", "EUR", null);
		order.addLeg(filled);
		order.addLeg(leg(2, Side.SELL, "100.00000", "EUR", null));
		Execution only = fill(11, "100.00000", "1.10000");
		filled.addExecution(only);
		// Leg 1 is complete, but with nothing filled on leg 2 the order is only PARTIALLY_FILLED.
		new ExecutionSettlementCalculator().settleExecution(only, null, order, filled, order);
		assertEquals("1.10000", filled.getAvgPrice().toString());
		assertEquals(OrderState.PARTIALLY_FILLED, order.getState());
	}
}
