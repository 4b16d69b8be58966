package com.mibevo.core.oms2.helpers;

import com.mibevo.core.oms2.Ticket;

/**
 * How a ticket is filled: a forward that the provider deals as such (native), or as a spot
 * trade rolled to the forward date (spot and roll).
 */
public class TicketHelper {

	public boolean isSpotAndRoll(Ticket ticket) {
		return ticket.isSpotAndRoll();
	}

	public boolean isNativeForward(Ticket ticket) {
		return ticket.isNativeForward();
	}
}
