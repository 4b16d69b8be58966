package com.mibevo.core.options.negotiation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one request's negotiation: the original request, the global state, and each
 * dealer's state by its publishing name, with the provider name that each dealer quoted under.
 */
public class OrderNegotiationStatus {

	private final NegotiationPayload originalRequest;
	private GlobalNegotiationState globalState = GlobalNegotiationState.IN_PROGRESS;
	private final Map<String, NegotiationState> providerStates = new LinkedHashMap<>();
	private final Map<String, String> publishingNames = new HashMap<>();

	public OrderNegotiationStatus(NegotiationPayload originalRequest) {
		this.originalRequest = originalRequest;
	}

	public NegotiationPayload getOriginalRequest() {
		return originalRequest;
	}

	public GlobalNegotiationState getGlobalState() {
		return globalState;
	}

	public void setGlobalState(GlobalNegotiationState globalState) {
		this.globalState = globalState;
	}

	/** null for a dealer that has no state in this negotiation. */
	public NegotiationState getProviderState(String providerPublishingName) {
		return providerStates.get(providerPublishingName);
	}

	public void setProviderState(String providerPublishingName, NegotiationState state) {
		providerStates.put(providerPublishingName, state);
	}

	/** Records the provider that a dealer's publishing name stands for. */
	public void setProviderPublishingName(String providerName, String providerPublishingName) {
		publishingNames.put(providerName, providerPublishingName);
	}

	/** null for a provider that has not quoted. */
	public String getProviderPublishingNameForProvider(String providerName) {
		return publishingNames.get(providerName);
	}

	/** null for a publishing name that has not quoted. */
	public String getProviderForProviderPublishingName(String providerPublishingName) {
		for (Map.Entry<String, String> e : publishingNames.entrySet())
			if (e.getValue().equals(providerPublishingName))
				return e.getKey();
		return null;
	}

	/** Whether a dealer has a quote out, live or withdrawn. */
	public boolean isThereAtLeastOneDealerQuote() {
		return providerStates.containsValue(NegotiationState.PENDING_CUSTOMER_RESPONSE)
				|| providerStates.containsValue(NegotiationState.WITHDRAWN);
	}

	public boolean isAnyDealerPendingDealerAcceptOrCalcDetails() {
		return providerStates.containsValue(NegotiationState.PENDING_DEALER_ACCEPT)
				|| providerStates.containsValue(NegotiationState.PENDING_CALC_DETAILS);
	}

	@Override
	public String toString() {
		return globalState + " " + providerStates;
	}
}
