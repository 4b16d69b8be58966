/*
 * Turns batched orders into database messages via a TradeBinder. processOrders loads each order
 * with its ticket and legs from LocalTradingManager, stamps UPI and USI values on legs and
 * requirements, narrows the requirement list for resting orders, and hands everything to
 * OrderMessageBuilder. processExecOrders walks each exec-batched order's legs and lets the builder
 * handle their executions. The requirements list is shared with the builder, and ticketIds records
 * the tickets seen, which is cleared at the end of each processOrders call.
 */
package com.mibevo.core.applications.poms4db2;

import com.mibevo.core.applications.adapters.poms4.TradeBinder;
import com.mibevo.core.applications.options.database.OrderDBHelper;
import com.mibevo.core.applications.adapters.poms4.builder.OrderMessageBuilder;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.managers.LocalTradingManager;
import com.mibevo.core.oms2.types.BaseOrderType;
import com.mibevo.core.oms2.util.BaseOrderUtils;
import com.mibevo.core.oms2.util.RestOrderUtils;
import com.mibevo.core.referencedata.UsiNamespace;
import com.mibevo.core.util.LongArray;
import com.mibevo.core.util.LongMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Poms4DBOrderProcessor {
	private final LongMap<Ticket> ticketIds;
	private final List<Requirement> requirements;

	private final LocalTradingManager localTradingManager;
	private final OrderMessageBuilder orderMessageBuilder;

	public Poms4DBOrderProcessor(final LongMap<Ticket> ticketIds, final List<Requirement> requirements, final LocalTradingManager localTradingManager) {
		this.ticketIds = ticketIds;
		this.requirements = requirements;
		this.localTradingManager = localTradingManager;
		this.orderMessageBuilder = new OrderMessageBuilder(localTradingManager, requirements, true);
	}

	/**
	 * Scratch list reused by processOrders to collect the requirements that survive filtering
	 * before they are copied back.
	 */
	List<Requirement> reqs = new ArrayList<>();

	public void processOrders(TradeContext tradeContext, TradeBinder tradeBinder) {
		String usiNameSpace;
		try {
			// Get First Non-SEF Namespace for Order USI
			usiNameSpace = UsiNamespace.instance().getFirstNonSefNameSpace();

			for (Long orderId : tradeContext.getBatchedOrders()) {

				BaseOrder order = localTradingManager.getOrder(orderId);
				// Orders with a GTMS id of 0 are set aside in the context rather than processed.
				if (order.getGtmsId() == 0L) {
					tradeContext.getBatchedOrdersWithoutGTMSIDs().add(orderId);
					continue;
				}

				Ticket ticket = localTradingManager.getTicket(order.getTicketId());
				if (ticket == null) {
					continue;
				}

				List<Leg> legs = localTradingManager.legs(order.getCoreId());
				int legCounter = 0;
				for (final Leg leg : legs) {

					// RFQ orders skip every leg, so they get no UPI or USI and legCounter stays 0.
					if (order.getBaseOrderType() == BaseOrderType.RFQ) {
						continue;
					}

					RestOrderUtils.setLegUPI(order, leg, order.isDeliverable());
					RestOrderUtils.setLegUSI(order, leg, legCounter, usiNameSpace);

					// Requirements are bound only the first time a ticket is met in this call;
					// later orders on the same ticket skip this block.
					if (!ticketIds.containsKey(ticket.getCoreId())) {
						ticketIds.put(ticket.getCoreId(), ticket);
						localTradingManager.fillRequirementsForTicket(ticket, requirements);
						int reqCount = 0;
						for (Requirement req : requirements) {
							RestOrderUtils.setReqUSI(order, req, legCounter, reqCount++, usiNameSpace);
						}
						tradeBinder.bindOMSRequirement(order, leg, requirements);
					}
					legCounter++;
				}

				// Runs for every order, unlike the call above, which runs only for a ticket's
				// first order in this call.
				localTradingManager.fillRequirementsForTicket(ticket, requirements);

				if (order instanceof RestOrder && ticket.getOmsId() == 0L) {
					reqs.clear();
					Iterator<Requirement> it = requirements.iterator();
					while (it.hasNext()) {
						Requirement req = it.next();

						BaseOrderUtils.setAcctLeiValueForBlotter(req);

						// If the order has no legs this loop never runs, so every requirement is
						// dropped, including those with a nonzero reqId.
						for (final Leg leg : legs) {
							// && binds tighter than ||. A requirement with a nonzero reqId is
							// added once. One with reqId 0 is added only when its core id
							// equals a leg's core id.
							if (leg.getCoreId() == req.getCoreId() && req.getReqId() == 0L || req.getReqId() != 0L) {
								reqs.add(req);
								break;
							}
						}
					}
					// Clear and addAll keep the same list instance, which OrderMessageBuilder also
					// received in the constructor.
					requirements.clear();
					requirements.addAll(reqs);
				}

				orderMessageBuilder.buildOrder(tradeBinder, order, ticket, legs);
				// The trade id is bound only when trades are not inserted with status C.
				if (!OrderDBHelper.INSERT_TRADE_WITH_STATUS_C)
					tradeBinder.bindTradeId(order);
			}
		} finally {
			// Clearing in finally limits the first-seen-ticket check to a single call, even when
			// an exception ends it early.
			ticketIds.clear();
		}
	}

	public void processExecOrders (TradeContext tradeContext, Poms4DBTradeBinder poms4DBTradeBinder) {
	    for (Long orderId : tradeContext.getBatchedExecOrders ()) {
	        // Fetch order
	        BaseOrder order = localTradingManager.getOrder (orderId);
	        Ticket ticket = localTradingManager.getTicket (order.getTicketId ());

	        // Legs are looked up by id in list order, with one processExecutions call for each.
	        LongArray legIDs = order.getLegIDs ();
	        int legSize = legIDs.size ();

	        for (int legCounter = 0; legCounter < legSize; legCounter++) {
	            Leg leg = localTradingManager.getLeg (legIDs.get (legCounter));

	            // Process Leg executions
	            orderMessageBuilder.processExecutions (poms4DBTradeBinder, order, ticket, leg);
            }
        }
    }
}
