/*
 * Adds a calculation-details round trip to the option order negotiation, placed between the
 * customer's execute request and the dealer's accept. An execute request puts the executing dealer
 * in PENDING_CALC_DETAILS and queues a CALC_DETAILS_REQUEST. A CALC_DETAILS_RESPONSE merges the
 * details into the stored original request and sends CUSTOMER_TRADE_EXECUTE to that dealer, who
 * then waits in PENDING_DEALER_ACCEPT; a CALC_DETAILS_REJECT marks that dealer NOT_DONE instead.
 * Every handler reads and changes the statusMap entry for the request id and appends to the
 * caller's outputMessages list. isValidEvent checks that each event arrives in the state the
 * previous step set, and any other event is handled by the superclass.
 */
package com.mibevo.core.options.negotiation;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderStateManagerWithCalcDetails extends OptionOrderStateManager{
	
	/**
	 * Sends the four events handled differently here to this class's handlers; every other event
	 * goes to the superclass with all its arguments, including incomingProviderName and
	 * destination, which the local handlers do not take.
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
		case CALC_DETAILS_REJECT:
			status = handleCalcDetailsReject(incomingProviderPublishingName, event, order, outputMessages);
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
		// Assumes a status exists for the request id; isValidEvent accepts this event only when
		// status is non-null.
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		NegotiationPayload requestedOrder = status.getOriginalRequest();
		String executingProviderName = order.getExecutingProvider();
		String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
		
		// The shared processing runs first, so the state set on the next line replaces any state
		// it left for the executing dealer, and the dealer ends in PENDING_CALC_DETAILS.
		processCustomerTradeExecuteRequest(order, outputMessages, status, requestedOrder,
				executingProviderName, executingProviderPublishingName);

		status.setProviderState(executingProviderPublishingName, NegotiationState.PENDING_CALC_DETAILS);
		
		Set<String> dests = new HashSet<String>();
		// The message carries the stored original request rather than the incoming order, and its
		// state is read back from status, so it reports PENDING_CALC_DETAILS; no destination is
		// added to the set here.
		NegotiationMessage outMsg = new NegotiationMessage(NegotiationEvent.CALC_DETAILS_REQUEST, status.getProviderState(executingProviderPublishingName), requestedOrder, dests);
		outputMessages.add(outMsg);
		
		return status;
	}

	/**
	 * Completes the trade in one step: the client gets the accept event marked EXECUTED, and the
	 * accepting dealer gets TRADE_INFORMATION_DONE, both carrying the original request.
	 */
	@Override
	protected OrderNegotiationStatus handleDealerTradeAccept(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		Set<String> dests = new HashSet<String>();
		dests.add(CLIENT_SOURCE);
		NegotiationPayload completedOrder = status.getOriginalRequest();
		
		// If the responding dealer's name cannot be mapped, the original request keeps its earlier
		// executing and responding provider fields and is still reported as executed.
		boolean mappingSuccessful = mapProviderPublishingNameToProviderName(order);
		if (mappingSuccessful) {
			completedOrder.setExecutingProviderAndUpdateBranches(order.getRespondingProvider());
			completedOrder.setRespondingProvider(order.getRespondingProvider());
			completedOrder.setRespondingSource(order.getRespondingSource());
		}
		NegotiationMessage outMsg1 = new NegotiationMessage(event, NegotiationState.EXECUTED, completedOrder, dests);
		outputMessages.add(outMsg1);

		Set<String> dests2 = new HashSet<String>();
		dests2.add(incomingProviderPublishingName);
		completedOrder.setExecutedOnDate(new Date());
		// The EXECUTED state is keyed by the sender of the accept, incomingProviderPublishingName,
		// not by a name looked up from the order.
		status.setProviderState(incomingProviderPublishingName, NegotiationState.EXECUTED);
		NegotiationMessage outMsg2 = new NegotiationMessage(NegotiationEvent.TRADE_INFORMATION_DONE, NegotiationState.EXECUTED, completedOrder, dests2);
		outputMessages.add(outMsg2);
		return status;
	}
	
	/**
	 * Handles the dealer's calculation details by merging them into the stored original request,
	 * then forwards that request to the executing dealer as CUSTOMER_TRADE_EXECUTE.
	 */
	protected OrderNegotiationStatus handleCalcDetailsResponse(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		NegotiationPayload requestedOrder = status.getOriginalRequest();
		
		// The merge uses the calc details type stored on the original request, not a type from the
		// incoming message; the counter amount step runs after it, so it works from the merged
		// details.
		requestedOrder.updateTradeDetails(order, requestedOrder.getCalcDetailsType());
		
		requestedOrder.calculateCounterAmountsAfterUpdateTradeDetails(order);
		
		String executingProviderName = order.getExecutingProvider();
		// The executing dealer is taken from the incoming response and mapped to its publishing
		// name, which is used both as the only destination and as the key for the new state.
		String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
		
		//the trade execute goes only to the executing provider
		Set<String> dests = new HashSet<String>();
		dests.add(executingProviderPublishingName);
		
		status.setProviderState(executingProviderPublishingName, NegotiationState.PENDING_DEALER_ACCEPT);
		
		NegotiationMessage outMsg = new NegotiationMessage(NegotiationEvent.CUSTOMER_TRADE_EXECUTE, status.getProviderState(executingProviderPublishingName), requestedOrder, dests);
		outputMessages.add(outMsg);
		
		return status;
	}
	
	/**
	 * Ends the negotiation with this dealer: it is marked NOT_DONE, the dealer and the client both
	 * get DEALER_TRADE_REJECT, and the dealer alone also gets TRADE_INFORMATION_NOT_DONE. Only the
	 * dealer's state changes; the global state is not touched here.
	 */
	protected OrderNegotiationStatus handleCalcDetailsReject(String incomingProviderPublishingName, NegotiationEvent event,
			NegotiationPayload order, List<NegotiationMessage> outputMessages) {
		OrderNegotiationStatus status = statusMap.get(order.getMibevoRequestId());
		NegotiationPayload requestedOrder = status.getOriginalRequest();
		
		String executingProviderName = order.getExecutingProvider();
		String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
		Set<String> dests = new HashSet<String>();
		dests.add(executingProviderPublishingName);
		//also send the dealer trade reject to the client
		dests.add(CLIENT_SOURCE);
		
		status.setProviderState(executingProviderPublishingName, NegotiationState.NOT_DONE);
		
		NegotiationMessage outMsg = new NegotiationMessage(NegotiationEvent.DEALER_TRADE_REJECT, status.getProviderState(executingProviderPublishingName), requestedOrder, dests);
		outputMessages.add(outMsg);

		// send a TRADE_INFORMATION_NOT_DONE to the dealer
		Set<String> dests2 = new HashSet<String>();
		dests2.add(executingProviderPublishingName);
		// This message is built without a payload, unlike the other messages in this class.
		NegotiationMessage outMsg2 = new NegotiationMessage(NegotiationEvent.TRADE_INFORMATION_NOT_DONE, NegotiationState.NOT_DONE, dests2);
		outputMessages.add(outMsg2);
		
		return status;
	}

	/**
	 * Checks the execute request, both calc details replies and the two client confirm events
	 * itself and leaves every other event to the superclass. errorText gains text only when a
	 * withdrawn quote is refused.
	 */
	@Override
	protected boolean isValidEvent(String providerPublishingName, String providerName, NegotiationEvent event, OrderNegotiationStatus status, NegotiationPayload order, StringBuilder errorText, String destination) {
		boolean result = false;
		switch(event) {
		case CUSTOMER_TRADE_EXECUTE_REQUEST:
			// Example: a status that is IN_PROGRESS, with one dealer quote and no dealer pending
			// accept or calc details, passes this first test. A missing status fails it, and the
			// withdrawn-quote block below is then skipped because result is already false.
			result = false;
			//only valid while in progress, with at least one dealer quote and no dealer pending accept or calc details
			if (status != null && status.getGlobalState() == GlobalNegotiationState.IN_PROGRESS &&
					status.isThereAtLeastOneDealerQuote() && 
					!status.isAnyDealerPendingDealerAcceptOrCalcDetails())
				result = true;
			
			//the quote must still be PENDING_CUSTOMER_RESPONSE,
			//unless option is set to allow customer to accept a withdrawn quote
			if (result && !isAllowAcceptOfWithdrawnQuote()) {
				String executingProviderName = order.getExecutingProvider(); 
				String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
				NegotiationState providerState = status.getProviderState(executingProviderPublishingName);
				// Example: if the executing dealer has no state in status, providerState is null,
				// so the request is refused and the withdrawn message is appended.
				if (providerState == null || providerState != NegotiationState.PENDING_CUSTOMER_RESPONSE) {
					result = false;
					errorText.append("Quote has been withdrawn or cancelled.");
				}
			}

			//a two way provider side is not accepted
			if (order != null && order.getOrderSide().isProviderTwoWay())
				result = false;
			
			break;
		case CALC_DETAILS_RESPONSE:
		case CALC_DETAILS_REJECT:
			// Both replies are accepted only while the executing dealer named by the incoming
			// order is in PENDING_CALC_DETAILS; a null status or any other state gives false with
			// no error text.
			if (status != null) {
				String executingProviderName = order.getExecutingProvider(); 
				String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
				NegotiationState providerState = status.getProviderState(executingProviderPublishingName);
				result = (providerState != null && providerState == NegotiationState.PENDING_CALC_DETAILS);
			}
			break;
		case CUSTOMER_TRADE_CONFIRM:
		case CUSTOMER_TRADE_CONFIRM_REJ:
			// Both confirm events need the executing dealer in PENDING_CUSTOMER_CONFIRM;
			// processValidNegotiationEvent in this class leaves their processing to the
			// superclass.
			if (status != null) {
				String executingProviderName = order.getExecutingProvider(); 
				String executingProviderPublishingName = status.getProviderPublishingNameForProvider(executingProviderName);
				NegotiationState providerState = status.getProviderState(executingProviderPublishingName);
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
