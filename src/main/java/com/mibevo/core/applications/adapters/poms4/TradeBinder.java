package com.mibevo.core.applications.adapters.poms4;

import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.oms2.Ticket;

import java.util.List;

/**
 * Where the parts of an order's trade are written; each call binds one part.
 */
public interface TradeBinder {

	/** The trade, whose dates and amounts come from its first leg. */
	void bindOrder(BaseOrder order, Ticket ticket, Leg firstLeg);

	void bindLeg(BaseOrder order, Leg leg);

	/** The fixing of an order executed at a fixing. */
	void bindFixingOrder(BaseOrder order);

	/** The ticket's requirements, against one leg of the order. */
	void bindOMSRequirement(BaseOrder order, Leg leg, List<Requirement> requirements);

	void bindExecution(BaseOrder order, Ticket ticket, Leg leg, Execution execution);

	/** Confirms the trade once its parts are written. */
	void bindTradeId(BaseOrder order);
}
