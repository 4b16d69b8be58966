package com.mibevo.core.oms2.managers;

import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.util.LongMap;

import java.util.List;

/**
 * The orders, tickets, legs and fills that this process holds, by core id.
 */
public class LocalTradingManager extends TradingManager {

	private final LongMap<BaseOrder> orders = new LongMap<>();
	private final LongMap<Ticket> tickets = new LongMap<>();
	private final LongMap<Leg> legs = new LongMap<>();

	public void addTicket(Ticket ticket) {
		tickets.put(ticket.getCoreId(), ticket);
	}

	/** Keeps the order with its legs and their fills. */
	public void addOrder(BaseOrder order) {
		orders.put(order.getCoreId(), order);
		for (Leg leg : order.getLegs()) {
			legs.put(leg.getCoreId(), leg);
			for (Execution execution : leg.getExecutions())
				addExecution(execution);
		}
	}

	/** @return null for an unknown id */
	public BaseOrder getOrder(Long coreId) {
		return orders.get(coreId);
	}

	/** @return null for an unknown id */
	public Ticket getTicket(long coreId) {
		return tickets.get(coreId);
	}

	/** @return null for an unknown id */
	public Leg getLeg(long coreId) {
		return legs.get(coreId);
	}

	/** The order's legs in order; none for an unknown order. */
	public List<Leg> legs(long orderId) {
		BaseOrder order = orders.get(orderId);
		return order == null ? List.of() : order.getLegs();
	}

	/** Refills the list with the ticket's requirements. */
	public void fillRequirementsForTicket(Ticket ticket, List<Requirement> requirements) {
		requirements.clear();
		for (int i = 0; ticket.getRequirement(i) != null; i++)
			requirements.add(ticket.getRequirement(i));
	}
}
