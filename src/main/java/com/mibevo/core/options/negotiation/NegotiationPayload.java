package com.mibevo.core.options.negotiation;

import com.mibevo.core.options.OptionOrderSide;
import com.mibevo.core.options.SolveForField;

import java.util.Date;

/**
 * The order that negotiation events carry and that a negotiation keeps as its original request.
 */
public interface NegotiationPayload {

	long getMibevoRequestId();

	String getExecutingProvider();

	void setExecutingProviderAndUpdateBranches(String executingProvider);

	String getRespondingProvider();

	void setRespondingProvider(String respondingProvider);

	/** The publishing name of the dealer that responded. */
	String getRespondingSource();

	void setRespondingSource(String respondingSource);

	void setExecutedOnDate(Date executedOnDate);

	OptionOrderSide getOrderSide();

	/** Which details a dealer calculates when asked for them. */
	SolveForField getCalcDetailsType();

	/** Merges a dealer's calculated details, those that calcDetailsType names. */
	void updateTradeDetails(NegotiationPayload details, SolveForField calcDetailsType);

	/** Works out on order the amounts that follow from the details merged into it. */
	void calculateCounterAmounts(NegotiationPayload order, NegotiationPayload details);

	default void calculateCounterAmountsAfterUpdateTradeDetails(NegotiationPayload details) {
		calculateCounterAmounts(this, details);
	}
}
