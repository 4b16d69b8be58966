/*
 * Runs the order negotiation with a calculation-details step and a final client confirmation
 * before a trade counts as executed. An execute request puts the executing dealer in
 * PENDING_CALC_DETAILS and queues a CALC_DETAILS_REQUEST. The calc details response updates the
 * stored original request and sends CUSTOMER_TRADE_EXECUTE to that dealer, who then waits in
 * PENDING_DEALER_ACCEPT; the dealer's accept moves it to PENDING_CUSTOMER_CONFIRM and asks the
 * client to confirm. A client confirm marks the dealer EXECUTED, while a confirm reject sets both
 * the dealer and the global state to NOT_DONE. Handlers share the statusMap entry for the request
 * id, and isValidEvent checks the state each step requires.
 */
package com.mibevo.core.options.negotiation;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderStateManagerWithClientConfirm extends OrderStateManager{
	
	/**
	 * Dispatches the five events handled here; other events, CALC_DETAILS_REJECT among them, go to
	 * the superclass with all their arguments.
	 */
	@Override
	protected OrderNegotiationStatus processValidNegotiationEvent(String incomingProviderPublishingName, String incomingProviderName, NegotiationEvent event, NegotiationPayload order, List<NegotiationMessage> outputMessages, String destination) {
		OrderNegotiationStatus status = null;
		switch(event) {
		case CUSTOMER_TRADE_EXECUTE_REQUEST:
			status = handleCustomerTradeExecuteRequest(incomingProviderPublishingName, event, order, outputMessages);
			break;
		case DEALER_TRADE_ACCEPT:
		case DEALER_TRADE_ACCEPT_OVERRIDE:
			status = handleDealerTradeAccept(incomingProviderPublishingName, event, order, outputMessages);
			break;
		case CALC_DETAILS_RESPONSE:
			status = handleCalcDetailsResponse(incomingProviderPublishingName, event, order, outputMessages);
			break;
		case CUSTOMER_TRADE_CONFIRM:
			status = handleCustomerTradeConfirm(incomingProviderPublishingName, event, order, outputMessages);
			break;
		case CUSTOMER_TRADE_CONFIRM_REJ:
			status = handleCustomerTradeConfirmReject(incomingProviderPublishingName, event, order, outputMessages);
			break;
		default:
			status = super.processValidNegotiationEvent(incomingProviderPublishingName, incomingProviderName, event, order, outputMessages, destination);
			break;
		}
		return status;
	}

	@Override
	protected OrderNegotiationStatus handleCustomerTradeExecuteRequest(String incomingProviderPublishingName,
			NegotiationEvent event, NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		// Looks up the status by request id and assumes one is present.
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		NegotiationPayload requestedOrder = status.getOriginalRequest();
		String executingProviderName = order.getExecutingProvider();
		String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
		
		// Shared processing runs before the state change, so PENDING_CALC_DETAILS is the dealer's
		// final state after this call and is the state the CALC_DETAILS_REQUEST reports.
		processCustomerTradeExecuteRequest(order, outputMessages, status, requestedOrder,
				executingProviderName, executingProviderPublishingName);

		status.setProviderState(executingProviderPublishingName, NegotiationState.PENDING_CALC_DETAILS);
		
		Set<String> dests = new HashSet<String>();
		NegotiationMessage outMsg = new NegotiationMessage(NegotiationEvent.CALC_DETAILS_REQUEST, status.getProviderState(executingProviderPublishingName), requestedOrder, dests);
		outputMessages.add(outMsg);
		
		return status;
	}

	@Override
	protected OrderNegotiationStatus handleDealerTradeAccept(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		Set<String> dests = new HashSet<String>();
		dests.add(CLIENT_SOURCE);
		NegotiationPayload completedOrder = status.getOriginalRequest();
		
		// If mapping fails, the original request keeps its earlier provider fields but still moves
		// on to the confirm step.
		boolean mappingSuccessful = mapProviderPublishingNameToProviderName(order);
		if (mappingSuccessful) {
			completedOrder.setExecutingProviderAndUpdateBranches(order.getRespondingProvider());
			completedOrder.setRespondingProvider(order.getRespondingProvider());
			completedOrder.setRespondingSource(order.getRespondingSource());
		}
		//the dealer now waits for the customer confirmation
		status.setProviderState(incomingProviderPublishingName, NegotiationState.PENDING_CUSTOMER_CONFIRM);
		
		// The client gets two messages, the dealer's accept and a CUSTOMER_TRADE_CONFIRM_REQUEST,
		// each with its own destination set and both in PENDING_CUSTOMER_CONFIRM; the dealer
		// receives nothing until the client answers.
		NegotiationMessage outMsg1 = new NegotiationMessage(event, NegotiationState.PENDING_CUSTOMER_CONFIRM, completedOrder, dests);
		outputMessages.add(outMsg1);


		Set<String> dests2 = new HashSet<String>();
		dests2.add(CLIENT_SOURCE);
		NegotiationMessage outMsg2 = new NegotiationMessage(NegotiationEvent.CUSTOMER_TRADE_CONFIRM_REQUEST, NegotiationState.PENDING_CUSTOMER_CONFIRM, completedOrder, dests2);
		outputMessages.add(outMsg2);
		
		return status;
	}
	
	/**
	 * Handles the client's refusal: the dealer named by the original request's responding source
	 * gets the reject and a TRADE_INFORMATION_NOT_DONE, both sent through one shared destination
	 * set that leaves the client out.
	 */
	protected OrderNegotiationStatus handleCustomerTradeConfirmReject(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		Set<String> dests = new HashSet<String>();
		NegotiationPayload completedOrder = status.getOriginalRequest();
		// The dealer key comes from the stored request's responding source, which the dealer
		// accept sets when mapping succeeds, not from the incoming message.
		String executingProviderPublishingName = completedOrder.getRespondingSource();
		dests.add(executingProviderPublishingName);
		// The global state and the dealer's own state are both NOT_DONE, so no confirm follows.
		status.setGlobalState(GlobalNegotiationState.NOT_DONE);
		status.setProviderState(executingProviderPublishingName, NegotiationState.NOT_DONE);
		NegotiationMessage outMsg = new NegotiationMessage(event, NegotiationState.NOT_DONE, completedOrder, dests);
		outputMessages.add(outMsg);

		NegotiationMessage outMsg2 = new NegotiationMessage(NegotiationEvent.TRADE_INFORMATION_NOT_DONE, NegotiationState.NOT_DONE, completedOrder, dests);
		outputMessages.add(outMsg2);
		return status;
	}
	
	/**
	 * Finishes the trade: the confirm event goes to both the client and the dealer as EXECUTED,
	 * then TRADE_INFORMATION_DONE goes to the dealer alone.
	 */
	protected OrderNegotiationStatus handleCustomerTradeConfirm(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		Set<String> dests = new HashSet<String>();
		dests.add(CLIENT_SOURCE);
		NegotiationPayload completedOrder = status.getOriginalRequest();
		String executingProviderPublishingName = completedOrder.getRespondingSource();
		dests.add(executingProviderPublishingName);
		NegotiationMessage outMsg1 = new NegotiationMessage(event, NegotiationState.EXECUTED, completedOrder, dests);
		outputMessages.add(outMsg1);

		Set<String> dests2 = new HashSet<String>();
		// TRADE_INFORMATION_DONE and the EXECUTED state are keyed by the dealer that accepted.
		dests2.add(executingProviderPublishingName);
		// The execution date is stamped here, at client confirm, rather than at dealer accept.
		completedOrder.setExecutedOnDate(new Date());
		status.setProviderState(executingProviderPublishingName, NegotiationState.EXECUTED);
		NegotiationMessage outMsg2 = new NegotiationMessage(NegotiationEvent.TRADE_INFORMATION_DONE, NegotiationState.EXECUTED, completedOrder, dests2);
		outputMessages.add(outMsg2);
		return status;
	}
	
	protected OrderNegotiationStatus handleCalcDetailsResponse(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		NegotiationPayload requestedOrder = status.getOriginalRequest();
		requestedOrder.updateTradeDetails(order, requestedOrder.getCalcDetailsType());
		// Unlike the calc details variant, counter amounts come from calculateCounterAmounts,
		// which is given the already-updated original request and the incoming order.
		requestedOrder.calculateCounterAmounts(requestedOrder, order);
		
		String executingProviderName = order.getExecutingProvider();
		// The publishing name of the incoming order's executing dealer is used both as the only
		// destination and as the key for the PENDING_DEALER_ACCEPT state.
		String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
		
		Set<String> dests = new HashSet<String>();
		dests.add(executingProviderPublishingName);
		
		status.setProviderState(executingProviderPublishingName, NegotiationState.PENDING_DEALER_ACCEPT);
		
		NegotiationMessage outMsg = new NegotiationMessage(NegotiationEvent.CUSTOMER_TRADE_EXECUTE, status.getProviderState(executingProviderPublishingName), requestedOrder, dests);
		outputMessages.add(outMsg);
		
		return status;
	}


	/**
	 * Only CALC_DETAILS_RESPONSE and the two confirm events are checked here; the execute request
	 * and every other event are validated by the superclass, and no branch here writes to
	 * errorText.
	 */
	@Override
	protected boolean isValidEvent(String providerPublishingName, String providerName, NegotiationEvent event, OrderNegotiationStatus status, NegotiationPayload order, StringBuilder errorText, String destination) {
		boolean result = false;
		switch(event) {
		case CALC_DETAILS_RESPONSE:
			if (status != null) {
				String executingProviderName = order.getExecutingProvider(); 
				String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
				NegotiationState providerState = status.getProviderState(executingProviderPublishingName);
				// Example: a response arriving while the dealer is still PENDING_CUSTOMER_RESPONSE
				// does not match PENDING_CALC_DETAILS, so result is false.
				result = (providerState != null && providerState == NegotiationState.PENDING_CALC_DETAILS);
			}
			break;
		case CUSTOMER_TRADE_CONFIRM:
		case CUSTOMER_TRADE_CONFIRM_REJ:
			if (status != null) {
				String executingProviderName = order.getExecutingProvider(); 
				String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
				NegotiationState providerState = status.getProviderState(executingProviderPublishingName);
				// Both confirm events need the executing dealer, looked up from the incoming
				// order, to be in PENDING_CUSTOMER_CONFIRM, the state handleDealerTradeAccept
				// sets; a null status leaves result false.
				result = (providerState != null && providerState == NegotiationState.PENDING_CUSTOMER_CONFIRM);
			}
			break;
		default:
			result = super.isValidEvent(providerPublishingName, providerName, event, status, order, errorText, destination);
			break;
		}
		return result;
	}

}
