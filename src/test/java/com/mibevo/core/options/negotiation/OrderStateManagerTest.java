/*
 * Drives the two negotiation managers through an RFQ that BANKA and BANKB quote, up to execution,
 * rejection or refusal. Each event goes in through processNegotiationEvent with the sending
 * source, the provider, the event and an order. The call returns the messages to send, and each
 * one is checked for its event, state, payload object and destinations. The manager keeps its
 * state in statusMap under request 7, with one state for each source, such as "BANKA-API". The
 * helpers build on each other: quoted sends the RFQ and both quotes, and calculated adds the
 * execute request and BANKA's calc details. An event that comes in the wrong state gets back
 * exactly one EVENT_REJECT, sent to its sender.
 */
package com.mibevo.core.options.negotiation;

import com.mibevo.core.messages.MsgGroup;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderSide;
import com.mibevo.core.options.OptionPrice;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.SolveForField;
import com.mibevo.core.util.FXAPrice;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.mibevo.core.options.negotiation.NegotiationEvent.*;
import static com.mibevo.core.options.negotiation.NegotiationState.*;
import static com.mibevo.core.options.negotiation.OrderStateManager.CLIENT_SOURCE;
import static org.junit.jupiter.api.Assertions.*;

/** The negotiation of an RFQ quoted by two dealers, BANKA (publishing as BANKA-API) and BANKB. */
class OrderStateManagerTest {

	/**
	 * The client's RFQ. The manager keeps this object: later messages carry it as their payload,
	 * and the calc details are merged into it, so results are read off rfq.
	 */
	private final OptionOrder rfq = order(null);

	/** An order of request 7: one EUR call, 1,000,000 at 1.1000, the strike solved for. */
	private static OptionOrder order(String executingProvider) {
		// Every event carries a new order with the same request ID 7; the manager finds the
		// negotiation by that ID, not by the object.
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setMibevoRequestId(7);
		order.setExecutingProvider(executingProvider);
		order.getPricingParams().setGlobalSolveForField(SolveForField.STRIKE);
		OptionTrade leg = new OptionTrade("EUR", "USD");
		leg.setSide(PriceSide.ASK);
		leg.setNotionalAmount(new FXAPrice("1000000.00"));
		leg.setRate(new FXAPrice("1.1000"));
		order.addStructure().addOption(leg);
		return order;
	}

	/** BANKA's calc details: the strike it solved and its ask price and spot, without a premium. */
	private static OptionOrder calcDetails() {
		// The rate of 1.1050 stands for the strike BANKA solved, which replaces the requested rate
		// once merged.
		OptionOrder details = order("BANKA");
		details.getStructure(0).getOption(0).setRate(new FXAPrice("1.1050"));
		OptionPrice ask = details.getStructure(0).getPricedTrade(0).getPrice(PriceSide.ASK);
		ask.setPrice(new FXAPrice("0.012500"));
		ask.setSpot(new FXAPrice("1.1020"));
		return details;
	}

	private static OptionOrder accept() {
		OptionOrder accept = order("BANKA");
		accept.setRespondingSource("BANKA-API");
		return accept;
	}

	private static List<NegotiationMessage> send(OrderStateManager m, String from, String provider, NegotiationEvent event,
			OptionOrder order) {
		// The trailing argument is always null in these tests.
		return m.processNegotiationEvent(from, provider, event, order, null);
	}

	private static void assertMessage(NegotiationMessage msg, NegotiationEvent event, NegotiationState state,
			NegotiationPayload payload, String... destinations) {
		assertEquals(event, msg.getEvent());
		assertEquals(state, msg.getState());
		// assertSame, not assertEquals: the payload must be the very object the test expects,
		// usually rfq or the dealer's own order.
		assertSame(payload, msg.getPayload());
		// Destinations are compared as sets, so a message with no destinations must give an empty
		// set.
		assertEquals(Set.of(destinations), new HashSet<>(msg.getDestinations()));
	}

	/**
	 * A refusal is exactly one reject, sent only to the source that sent the event. Its text is
	 * empty for a wrong state and holds a reason for a withdrawn quote.
	 */
	private static void assertRefused(List<NegotiationMessage> out, String to, String reason) {
		assertEquals(1, out.size());
		assertEquals(EVENT_REJECT, out.get(0).getEvent());
		assertEquals(Set.of(to), out.get(0).getDestinations());
		assertEquals(reason, out.get(0).getText());
	}

	/** The RFQ and a quote from each dealer; the status of request 7. */
	private OrderNegotiationStatus quoted(OrderStateManager m) {
		// The RFQ itself produces no outgoing messages.
		assertTrue(send(m, CLIENT_SOURCE, null, CUSTOMER_QUOTE_REQUEST, rfq).isEmpty());
		OptionOrder quoteA = order("BANKA");
		List<NegotiationMessage> out = send(m, "BANKA-API", "BANKA", DEALER_QUOTE, quoteA);
		// BANKA's quote goes to the client, and its payload is the dealer's own order, not rfq.
		assertMessage(out.get(0), DEALER_QUOTE, PENDING_CUSTOMER_RESPONSE, quoteA, CLIENT_SOURCE);
		send(m, "BANKB-API", "BANKB", DEALER_QUOTE, order("BANKB"));
		return m.statusMap.get(7L);
	}

	/** Quotes, the execute request on BANKA's quote and BANKA's calc details. */
	private OrderNegotiationStatus calculated(OrderStateManager m) {
		OrderNegotiationStatus status = quoted(m);
		// The client executes on BANKA's quote. The result is one calc details request with rfq as
		// payload and no destinations, and BANKA is recorded as the executing provider on rfq.
		List<NegotiationMessage> out = send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA"));
		assertEquals(1, out.size());
		assertMessage(out.get(0), CALC_DETAILS_REQUEST, PENDING_CALC_DETAILS, rfq);
		assertEquals("BANKA", rfq.getExecutingProvider());
		assertEquals(PENDING_CALC_DETAILS, status.getProviderState("BANKA-API"));

		// Once the calc details arrive, the execute goes on to BANKA-API only, while BANKB stays
		// quoted.
		out = send(m, "BANKA-API", "BANKA", CALC_DETAILS_RESPONSE, calcDetails());
		assertEquals(1, out.size());
		assertMessage(out.get(0), CUSTOMER_TRADE_EXECUTE, PENDING_DEALER_ACCEPT, rfq, "BANKA-API");
		assertEquals(PENDING_DEALER_ACCEPT, status.getProviderState("BANKA-API"));
		assertEquals(PENDING_CUSTOMER_RESPONSE, status.getProviderState("BANKB-API"));
		// the solved strike merged, and the premium worked out from price, spot and notional
		assertEquals("1.1050", rfq.getStructure(0).getOption(0).getRate().toString());
		// 0.012500 × 1,000,000 = 12,500, and 12,500 × spot 1.1020 = 13,775.00.
		assertEquals("13775.00", rfq.getStructure(0).getPricedTrade(0).getTotalPremium(PriceSide.ASK).toString());
		// Only the ask price was given, so no bid premium is worked out.
		assertNull(rfq.getStructure(0).getPricedTrade(0).getTotalPremium(PriceSide.BID));
		return status;
	}

	@Test
	void calcDetailsManagerNegotiatesToExecution() {
		OrderStateManagerWithCalcDetails m = new OrderStateManagerWithCalcDetails();
		OrderNegotiationStatus status = calculated(m);

		// In this flow the dealer's accept ends the trade at once: the client gets the accept, and
		// BANKA-API is told the trade is done.
		List<NegotiationMessage> out = send(m, "BANKA-API", "BANKA", DEALER_TRADE_ACCEPT, accept());
		assertEquals(2, out.size());
		assertMessage(out.get(0), DEALER_TRADE_ACCEPT, EXECUTED, rfq, CLIENT_SOURCE);
		assertMessage(out.get(1), TRADE_INFORMATION_DONE, EXECUTED, rfq, "BANKA-API");
		assertEquals(EXECUTED, status.getProviderState("BANKA-API"));
		// The responding provider and source are taken from the accept order onto rfq.
		assertEquals("BANKA", rfq.getRespondingProvider());
		assertEquals("BANKA-API", rfq.getRespondingSource());
		assertNotNull(rfq.getExecutedOnDate());
	}

	@Test
	void clientConfirmManagerNegotiatesToConfirmedExecution() {
		OrderStateManagerWithClientConfirm m = new OrderStateManagerWithClientConfirm();
		OrderNegotiationStatus status = calculated(m);

		// With client confirm, the override accept does not execute. Both messages go to the
		// client, one with the accept and one asking for confirmation, and no execution date is
		// set yet.
		List<NegotiationMessage> out = send(m, "BANKA-API", "BANKA", DEALER_TRADE_ACCEPT_OVERRIDE, accept());
		assertEquals(2, out.size());
		assertMessage(out.get(0), DEALER_TRADE_ACCEPT_OVERRIDE, PENDING_CUSTOMER_CONFIRM, rfq, CLIENT_SOURCE);
		assertMessage(out.get(1), CUSTOMER_TRADE_CONFIRM_REQUEST, PENDING_CUSTOMER_CONFIRM, rfq, CLIENT_SOURCE);
		assertEquals(PENDING_CUSTOMER_CONFIRM, status.getProviderState("BANKA-API"));
		assertNull(rfq.getExecutedOnDate());

		// The client's confirm executes the trade: the confirm goes to both the client and the
		// dealer.
		out = send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_CONFIRM, order("BANKA"));
		assertEquals(2, out.size());
		assertMessage(out.get(0), CUSTOMER_TRADE_CONFIRM, EXECUTED, rfq, CLIENT_SOURCE, "BANKA-API");
		// the dealer that accepted learns the trade is done
		assertMessage(out.get(1), TRADE_INFORMATION_DONE, EXECUTED, rfq, "BANKA-API");
		assertEquals(EXECUTED, status.getProviderState("BANKA-API"));
		// The client has no state of its own; state is kept only for the dealer sources.
		assertNull(status.getProviderState(CLIENT_SOURCE));
		assertNotNull(rfq.getExecutedOnDate());
		// A second confirm after execution is refused.
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_CONFIRM, order("BANKA")), CLIENT_SOURCE, "");
	}

	@Test
	void calcDetailsRejectLeavesTheOtherQuote() {
		OrderStateManagerWithCalcDetails m = new OrderStateManagerWithCalcDetails();
		OrderNegotiationStatus status = quoted(m);
		send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA"));
		List<NegotiationMessage> out = send(m, "BANKA-API", "BANKA", CALC_DETAILS_REJECT, order("BANKA"));
		assertEquals(2, out.size());
		// The calc details manager sends the dealer reject to BANKA-API as well as to the client,
		// and the not-done notice has no payload.
		assertMessage(out.get(0), DEALER_TRADE_REJECT, NOT_DONE, rfq, "BANKA-API", CLIENT_SOURCE);
		assertMessage(out.get(1), TRADE_INFORMATION_NOT_DONE, NOT_DONE, null, "BANKA-API");
		assertEquals(NOT_DONE, status.getProviderState("BANKA-API"));
		// Only BANKA's state ends; the negotiation as a whole stays in progress, which is why
		// BANKB's quote can still be executed next.
		assertEquals(GlobalNegotiationState.IN_PROGRESS, status.getGlobalState());
		out = send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKB"));
		assertMessage(out.get(0), CALC_DETAILS_REQUEST, PENDING_CALC_DETAILS, rfq);

		// the client-confirm manager leaves the reject to its base: to the client, the dealer told not done
		OrderStateManagerWithClientConfirm c = new OrderStateManagerWithClientConfirm();
		status = quoted(c);
		send(c, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA"));
		out = send(c, "BANKA-API", "BANKA", CALC_DETAILS_REJECT, order("BANKA"));
		assertEquals(2, out.size());
		// Unlike the calc details manager, the reject goes to the client only.
		assertMessage(out.get(0), DEALER_TRADE_REJECT, NOT_DONE, rfq, CLIENT_SOURCE);
		assertMessage(out.get(1), TRADE_INFORMATION_NOT_DONE, NOT_DONE, null, "BANKA-API");
		assertEquals(NOT_DONE, status.getProviderState("BANKA-API"));
	}

	@Test
	void confirmRejectEndsTheNegotiation() {
		OrderStateManagerWithClientConfirm m = new OrderStateManagerWithClientConfirm();
		OrderNegotiationStatus status = calculated(m);
		// The plain accept is sent here, not the override; the confirm reject that follows must
		// still end the trade.
		send(m, "BANKA-API", "BANKA", DEALER_TRADE_ACCEPT, accept());
		List<NegotiationMessage> out = send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_CONFIRM_REJ, order("BANKA"));
		assertEquals(2, out.size());
		assertMessage(out.get(0), CUSTOMER_TRADE_CONFIRM_REJ, NOT_DONE, rfq, "BANKA-API");
		assertMessage(out.get(1), TRADE_INFORMATION_NOT_DONE, NOT_DONE, rfq, "BANKA-API");
		// Unlike a calc details reject, this ends the whole negotiation, so later execute and
		// confirm events on either quote are refused.
		assertEquals(GlobalNegotiationState.NOT_DONE, status.getGlobalState());
		assertEquals(NOT_DONE, status.getProviderState("BANKA-API"));
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKB")), CLIENT_SOURCE, "");
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_CONFIRM, order("BANKA")), CLIENT_SOURCE, "");
		assertNull(rfq.getExecutedOnDate());
	}

	@Test
	void executeRequestOnAWithdrawnQuote() {
		// Both managers refuse an execute on a withdrawn quote, with the same reason text.
		for (OrderStateManager m : List.of(new OrderStateManagerWithCalcDetails(), new OrderStateManagerWithClientConfirm())) {
			OrderNegotiationStatus status = quoted(m);
			OptionOrder withdrawal = order("BANKA");
			List<NegotiationMessage> out = send(m, "BANKA-API", "BANKA", DEALER_QUOTE_WITHDRAW, withdrawal);
			assertMessage(out.get(0), DEALER_QUOTE_WITHDRAW, WITHDRAWN, withdrawal, CLIENT_SOURCE);
			assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA")), CLIENT_SOURCE,
					"Quote has been withdrawn or cancelled.");
			assertEquals(WITHDRAWN, status.getProviderState("BANKA-API"));
		}
		OrderStateManagerWithCalcDetails m = new OrderStateManagerWithCalcDetails();
		// With this flag, an execute on a withdrawn quote goes ahead to the calc details request.
		m.setAllowAcceptOfWithdrawnQuote(true);
		quoted(m);
		send(m, "BANKA-API", "BANKA", DEALER_QUOTE_WITHDRAW, order("BANKA"));
		assertEquals(CALC_DETAILS_REQUEST, send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA")).get(0).getEvent());
	}

	@Test
	void eventsInTheWrongStateAreRefused() {
		OrderStateManagerWithCalcDetails m = new OrderStateManagerWithCalcDetails();
		// Before any RFQ exists, a quote and an execute are both refused.
		assertRefused(send(m, "BANKA-API", "BANKA", DEALER_QUOTE, order("BANKA")), "BANKA-API", "");
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA")), CLIENT_SOURCE, "");
		OrderNegotiationStatus status = quoted(m);
		// After the quotes, a second RFQ, calc details no one asked for, an accept with no execute
		// and a two-way execute are all refused.
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_QUOTE_REQUEST, order(null)), CLIENT_SOURCE, "");
		assertRefused(send(m, "BANKA-API", "BANKA", CALC_DETAILS_RESPONSE, calcDetails()), "BANKA-API", "");
		assertRefused(send(m, "BANKA-API", "BANKA", DEALER_TRADE_ACCEPT, accept()), "BANKA-API", "");
		OptionOrder twoWay = order("BANKA");
		twoWay.setOrderSide(OptionOrderSide.TWO_WAY);
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, twoWay), CLIENT_SOURCE, "");

		// BANKA's execution starts here, so the refusals that follow happen while calc details are
		// pending.
		send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKA"));
		// one execution at a time, no confirm in this flow, no requote while executing
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_EXECUTE_REQUEST, order("BANKB")), CLIENT_SOURCE, "");
		assertRefused(send(m, CLIENT_SOURCE, null, CUSTOMER_TRADE_CONFIRM, order("BANKA")), CLIENT_SOURCE, "");
		assertRefused(send(m, "BANKA-API", "BANKA", DEALER_QUOTE, order("BANKA")), "BANKA-API", "");
		// The refusals leave BANKA's state where the execute put it.
		assertEquals(PENDING_CALC_DETAILS, status.getProviderState("BANKA-API"));
	}

	@Test
	void lifecycleMessageTypesAreOptionMessages() {
		Set<Short> types = new HashSet<>();
		for (PostTradeLifecycleType type : PostTradeLifecycleType.values())
			for (PostTradeLifecycleEvent event : PostTradeLifecycleEvent.values()) {
				// Every lifecycle type paired with every event must map to a message type that
				// maps back to the same pair.
				short msgType = PostTradeLifecycleUtils.getMsgType(event, type);
				// The shift by 8 and the cast to byte keep the upper byte of the 16-bit type,
				// which must fall in the option group.
				assertTrue(MsgGroup.isOption((byte) (msgType >>> 8)));
				PostTradeTypeAndEvent typeAndEvent = PostTradeLifecycleUtils.getTypeAndEvent(msgType);
				assertEquals(type, typeAndEvent.getLcType());
				assertEquals(event, typeAndEvent.getEvent());
				types.add(msgType);
			}
		// The set is as big as types times events, so no two pairs share a message type.
		assertEquals(PostTradeLifecycleType.values().length * PostTradeLifecycleEvent.values().length, types.size());
		// A message type that is not a lifecycle type maps back to null, and so does a null
		// lifecycle type below.
		assertNull(PostTradeLifecycleUtils.getTypeAndEvent((short) 20483), "an RFQ");
		assertNull(PostTradeLifecycleUtils.getMsgType(PostTradeLifecycleEvent.REQUEST, null));
	}
}
