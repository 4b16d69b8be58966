package com.mibevo.core.options.negotiation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The negotiations of option requests between a client and the dealers that quote them, one status
 * per request id. The client asks (CUSTOMER_QUOTE_REQUEST), each dealer quotes (DEALER_QUOTE) or
 * withdraws its quote (DEALER_QUOTE_WITHDRAW), and the client executes on a live quote
 * (CUSTOMER_TRADE_EXECUTE_REQUEST); the steps from there to the dealer's accept are the
 * subclass's. A dealer that rejects the calc details is not done, and the client may execute on
 * another quote.
 */
public abstract class OrderStateManager {

	/** The publishing name of the client in every negotiation. */
	public static final String CLIENT_SOURCE = "CLIENT";

	protected final Map<Long, OrderNegotiationStatus> statusMap = new HashMap<>();

	/**
	 * Takes one event from a participant, named by its publishing name and provider name (the
	 * client's publishing name is CLIENT_SOURCE), and returns the messages to send. An event that
	 * is not valid in the negotiation's state comes back to its sender as an EVENT_REJECT with the
	 * reason found, if any.
	 */
	public List<NegotiationMessage> processNegotiationEvent(String providerPublishingName, String providerName,
			NegotiationEvent event, NegotiationPayload order, String destination) {
		List<NegotiationMessage> outputMessages = new ArrayList<>();
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		StringBuilder errorText = new StringBuilder();
		if (isValidEvent(providerPublishingName, providerName, event, status, order, errorText, destination))
			processValidNegotiationEvent(providerPublishingName, providerName, event, order, outputMessages, destination);
		else
			outputMessages.add(new NegotiationMessage(NegotiationEvent.EVENT_REJECT,
					status == null ? null : status.getProviderState(providerPublishingName), order,
					Collections.singleton(providerPublishingName), errorText.toString()));
		return outputMessages;
	}

	protected OrderNegotiationStatus processValidNegotiationEvent(String incomingProviderPublishingName,
			String incomingProviderName, NegotiationEvent event, NegotiationPayload order,
			List<NegotiationMessage> outputMessages, String destination) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		switch (event) {
		case CUSTOMER_QUOTE_REQUEST:
			status = new OrderNegotiationStatus(order);
			statusMap.put(order.getMibevoRequestId(), status);
			break;
		case DEALER_QUOTE:
			status.setProviderPublishingName(incomingProviderName, incomingProviderPublishingName);
			status.setProviderState(incomingProviderPublishingName, NegotiationState.PENDING_CUSTOMER_RESPONSE);
			outputMessages.add(new NegotiationMessage(event, NegotiationState.PENDING_CUSTOMER_RESPONSE, order,
					Collections.singleton(CLIENT_SOURCE)));
			break;
		case DEALER_QUOTE_WITHDRAW:
			status.setProviderState(incomingProviderPublishingName, NegotiationState.WITHDRAWN);
			outputMessages.add(new NegotiationMessage(event, NegotiationState.WITHDRAWN, order,
					Collections.singleton(CLIENT_SOURCE)));
			break;
		case CUSTOMER_TRADE_EXECUTE_REQUEST:
			status = handleCustomerTradeExecuteRequest(incomingProviderPublishingName, event, order, outputMessages);
			break;
		case DEALER_TRADE_ACCEPT:
		case DEALER_TRADE_ACCEPT_OVERRIDE:
			status = handleDealerTradeAccept(incomingProviderPublishingName, event, order, outputMessages);
			break;
		case CALC_DETAILS_REJECT:
			// The dealer's reject goes to the client; the dealer is told that the trade is not done.
			String executingProviderPublishingName = status.getProviderPublishingNameForProvider(order.getExecutingProvider());
			status.setProviderState(executingProviderPublishingName, NegotiationState.NOT_DONE);
			outputMessages.add(new NegotiationMessage(NegotiationEvent.DEALER_TRADE_REJECT, NegotiationState.NOT_DONE,
					status.getOriginalRequest(), Collections.singleton(CLIENT_SOURCE)));
			outputMessages.add(new NegotiationMessage(NegotiationEvent.TRADE_INFORMATION_NOT_DONE,
					NegotiationState.NOT_DONE, Collections.singleton(executingProviderPublishingName)));
			break;
		default:
			break;
		}
		return status;
	}

	/**
	 * A request is new once. A dealer quotes while the negotiation is in progress and it has no
	 * execution under way. The client executes one way on the executing provider's live quote
	 * while the negotiation is in progress and no dealer is pending calc details or its accept.
	 * The rest need the dealer's state that they answer.
	 */
	protected boolean isValidEvent(String providerPublishingName, String providerName, NegotiationEvent event,
			OrderNegotiationStatus status, NegotiationPayload order, StringBuilder errorText, String destination) {
		if (event == NegotiationEvent.CUSTOMER_QUOTE_REQUEST || status == null)
			return event == NegotiationEvent.CUSTOMER_QUOTE_REQUEST && status == null;
		NegotiationState senderState = status.getProviderState(providerPublishingName);
		switch (event) {
		case DEALER_QUOTE:
			return status.getGlobalState() == GlobalNegotiationState.IN_PROGRESS && (senderState == null
					|| senderState == NegotiationState.PENDING_CUSTOMER_RESPONSE || senderState == NegotiationState.WITHDRAWN);
		case DEALER_QUOTE_WITHDRAW:
			return senderState == NegotiationState.PENDING_CUSTOMER_RESPONSE;
		case CUSTOMER_TRADE_EXECUTE_REQUEST:
			if (status.getGlobalState() != GlobalNegotiationState.IN_PROGRESS || !status.isThereAtLeastOneDealerQuote()
					|| status.isAnyDealerPendingDealerAcceptOrCalcDetails() || order.getOrderSide().isProviderTwoWay())
				return false;
			if (getExecutingProviderState(status, order) != NegotiationState.PENDING_CUSTOMER_RESPONSE) {
				errorText.append("Quote has been withdrawn or cancelled.");
				return false;
			}
			return true;
		case DEALER_TRADE_ACCEPT:
		case DEALER_TRADE_ACCEPT_OVERRIDE:
			return senderState == NegotiationState.PENDING_DEALER_ACCEPT;
		case CALC_DETAILS_REJECT:
			return getExecutingProviderState(status, order) == NegotiationState.PENDING_CALC_DETAILS;
		default:
			return false;
		}
	}

	private static NegotiationState getExecutingProviderState(OrderNegotiationStatus status, NegotiationPayload order) {
		return status.getProviderState(status.getProviderPublishingNameForProvider(order.getExecutingProvider()));
	}

	protected abstract OrderNegotiationStatus handleCustomerTradeExecuteRequest(String incomingProviderPublishingName,
			NegotiationEvent event, NegotiationPayload order, List<NegotiationMessage> outputMessages);

	protected abstract OrderNegotiationStatus handleDealerTradeAccept(String incomingProviderPublishingName,
			NegotiationEvent event, NegotiationPayload order, List<NegotiationMessage> outputMessages);

	/**
	 * What every flow does with an execute request: the original request takes the executing
	 * provider, and that dealer is left pending its accept.
	 */
	protected void processCustomerTradeExecuteRequest(NegotiationPayload order, List<NegotiationMessage> outputMessages,
			OrderNegotiationStatus status, NegotiationPayload requestedOrder, String executingProviderName,
			String executingProviderPublishingName) {
		requestedOrder.setExecutingProviderAndUpdateBranches(executingProviderName);
		status.setProviderState(executingProviderPublishingName, NegotiationState.PENDING_DEALER_ACCEPT);
	}

	/**
	 * Sets the order's responding provider to the provider that its responding source, a
	 * publishing name, quoted under; false, leaving the order as it is, when that source has not
	 * quoted on the request.
	 */
	protected boolean mapProviderPublishingNameToProviderName(NegotiationPayload order) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		String providerName = status == null ? null : status.getProviderForProviderPublishingName(order.getRespondingSource());
		if (providerName == null)
			return false;
		order.setRespondingProvider(providerName);
		return true;
	}
}
