package com.mibevo.core.applications.adapters.poms4.builder;

import com.mibevo.core.applications.adapters.poms4.TradeBinder;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.managers.LocalTradingManager;
import com.mibevo.core.oms2.types.ExecMethod;
import com.mibevo.core.util.LongArray;

import java.util.List;

/**
 * Hands an order's trade to a TradeBinder: the trade, its legs and its fixing, then each leg's
 * fills as the trading manager holds them.
 */
public class OrderMessageBuilder {

	private final LocalTradingManager tradingManager;

	/**
	 * The requirements list is the one the caller shares, and the flag is the caller's choice; the
	 * binders take requirements through bindOMSRequirement, so neither changes what is bound here.
	 */
	public OrderMessageBuilder(LocalTradingManager tradingManager, List<Requirement> requirements, boolean flag) {
		this.tradingManager = tradingManager;
	}

	public void buildOrder(TradeBinder binder, BaseOrder order, Ticket ticket, List<Leg> legs) {
		if (legs.isEmpty())
			return;
		binder.bindOrder(order, ticket, legs.get(0));
		for (Leg leg : legs)
			binder.bindLeg(order, leg);
		if (order.getExecMethod() == ExecMethod.FIXING)
			binder.bindFixingOrder(order);
	}

	/** The leg's fills in the leg's order. */
	public void processExecutions(TradeBinder binder, BaseOrder order, Ticket ticket, Leg leg) {
		LongArray ids = leg.getExecutionIDs();
		for (int i = 0; i < ids.size(); i++)
			binder.bindExecution(order, ticket, leg, tradingManager.getExecution(ids.get(i)));
	}
}
