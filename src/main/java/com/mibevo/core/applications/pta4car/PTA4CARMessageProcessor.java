package com.mibevo.core.applications.pta4car;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.oms2.pta.PTAOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.oms2.pta.PTAOrderManager;

/**
 * Builds the PTA and CAR deal state of an application from the PTA messages (group 74) it is
 * given: each deal read becomes the manager's current deal, its order kept by GTMS id.
 */
public class PTA4CARMessageProcessor {

	private final String name;
	private final PTAOrderFactory orderFactory;
	private final PTAOrderManager orderManager = new PTAOrderManager();

	public PTA4CARMessageProcessor(String name) {
		this.name = name;
		this.orderFactory = new PTAOrderFactory(name);
	}

	public PTAOrderFactory getOrderFactory() {
		return orderFactory;
	}

	public PTAOrderManager getOrderManager() {
		return orderManager;
	}

	/**
	 * Reads the deal in a message, from the parser at its first field, where it leaves it.
	 * @param debug logs each message read
	 * @param maxOrders how many orders the manager keeps, the oldest dropped first; 0 for all
	 * @param keepOrders keeps the orders read, not only the current deal
	 * @param isOurs the application sent the message
	 * @param skipOurs leaves the application's own messages unread
	 */
	public void onMessage(MessageParser parser, short msgType, short msgGroup, boolean debug, int maxOrders,
			boolean keepOrders, boolean isOurs, boolean skipOurs) {
		if (msgGroup != PTAOrderFactory.GROUP || isOurs && skipOurs)
			return;
		if (debug)
			Logger.debug(name, "PTA message", msgType, parser);
		PTAOrder order = orderFactory.parse(parser);
		if (order != null)
			orderManager.addOrder(order, keepOrders, maxOrders);
	}

	/** Forgets the orders and the current deal. */
	public void clear() {
		orderManager.clear();
	}
}
