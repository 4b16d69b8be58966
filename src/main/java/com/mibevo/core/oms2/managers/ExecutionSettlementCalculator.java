/*
 * Applies one execution to a leg of a rest order. It updates the leg's spot rate and its
 * cumulative and leaves quantities, copies both quantities onto the execution, and recomputes the
 * leg's average price and all-in rate. It then moves the current order to FILLED or
 * PARTIALLY_FILLED. Quantities are updated before the DONE check, so for a DONE order the leg and
 * execution change but price and state do not.
 */
package com.mibevo.core.oms2.managers;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.states.OrderState;
import com.mibevo.core.util.FXAPrice;

import java.util.List;

public class ExecutionSettlementCalculator {

	/**
	 * Compared against every leg's leaves quantity with equalsTo to decide whether the whole order
	 * is filled.
	 */
	private static final FXAPrice zeroPrice = new FXAPrice(0, (short)5);
	
	public Execution settleExecution(Execution exec, FXAPrice avgPrice, BaseOrder currOrder,Leg currLeg, RestOrder order) {
		if(currLeg == null) {
			Logger.error("Leg ("+exec.getLegId()+") not found for exec: " +exec.getCoreId());
			return null;
		}

		FXAPrice orderQty = currLeg.getLegQty();
		FXAPrice execQty = exec.getLastQty();
		FXAPrice cumQty = currLeg.getCumQty();
		FXAPrice avgSpotRate = exec.getAvgSpotRate();
		// On the first fill the cumulative quantity starts as a copy of this fill, so addSpotRate
		// receives it already including the fill. On later fills addSpotRate runs before the add
		// and receives the prior total. A provider-supplied average spot rate replaces the rate
		// and sets the provider flag instead.
		if(cumQty == null){ 
			cumQty = execQty.clone();
			if(avgSpotRate != null){ 
				currLeg.setProviderSpotRate(true);
				currLeg.setSpotRate(avgSpotRate.clone()); 
			}else{
				currLeg.addSpotRate(exec.getLastSpotRate().clone(), execQty, cumQty);
			}
		} else{
			if(avgSpotRate != null){ 
				currLeg.setProviderSpotRate(true);
				currLeg.setSpotRate(avgSpotRate.clone()); 
			}else{
				currLeg.addSpotRate(exec.getLastSpotRate().clone(), execQty, cumQty);
			}
			cumQty.add(execQty);
		}
		FXAPrice remQty = currLeg.getLeavesQty();
		// Leaves start from a copy of the leg quantity. For example, a leg of 1,000,000 with a
		// first fill of 400,000 ends with leaves 600,000 and cumulative 400,000.
		if (remQty == null) {
			currLeg.setLeavesQty(orderQty.clone());
			remQty = currLeg.getLeavesQty();
		}
		remQty.subtract(execQty);

		currLeg.setCumQty(cumQty);
		currLeg.setLeavesQty(remQty);
		// The execution gets copies, so later in-place changes to the leg's quantities do not
		// alter it.
		exec.setCumQty(cumQty.clone());
		exec.setLeavesQty(remQty.clone());

		boolean fullyFilled = true;

		if (order.getState() == OrderState.DONE) {
			Logger.error("OrderManager: Ignoring settle execution message for Done order " + order.getCoreId());
			return exec;
		}else{
			List<Leg> legs = order.getLegs();
			for (Leg leg : legs) {
				// A leg with null leaves (never executed) counts as unfilled, so fullyFilled needs
				// every leg to be at exactly zero.
				if(leg.getLeavesQty() == null || !leg.getLeavesQty().equalsTo(zeroPrice)){
					fullyFilled = false;
					break;
				}
			}
		}
		
		FXAPrice avg = new FXAPrice();
		FXAPrice totShares = new FXAPrice(0, (short)5);
		// Fills of 100 at 1.2 and 300 at 1.3 give (120 + 390) / 400 = 1.275. A null price or
		// quantity is replaced by a default-constructed FXAPrice. A zero total skips the division.
		if(avgPrice == null || avgPrice.isZero()) {
			// Quantity-weighted average of all executions on the leg
			for (Execution ex : currLeg.getExecutions()) {
				if(ex == null){
					continue;
				}
				FXAPrice temp = ex.getLastPx() == null?new FXAPrice(): ex.getLastPx().clone();
				FXAPrice temp2 = ex.getLastQty() == null?new FXAPrice(): ex.getLastQty().clone();					
				temp.multiply(temp2);
				avg.add(temp);
				totShares.add(temp2);
			}
			
			if(!totShares.isZero()){
				avg.divide(totShares);
			}
			currLeg.setAvgPrice(avg);
		}else{
			currLeg.setAvgPrice(avgPrice);			
		}
		
		// The all-in rate mirrors the average price: it is a fresh copy the first time, then
		// overwritten in place.
		if (currLeg.getAllInRate() == null) {
			currLeg.setAllInRate(currLeg.getAvgPrice().clone());
		} else{
			currLeg.getAllInRate().set(currLeg.getAvgPrice());
		}

		// With no current order, only the leg and execution are updated. An indicative execution
		// that completes the order also marks it as waiting for booking.
		if(currOrder != null) {
			if (fullyFilled) {
				currOrder.checkAndSetState(OrderState.FILLED);
				if(exec.isIndicative()){
					currOrder.setWaitingForBooking(true);
				}
			}else{
				currOrder.checkAndSetState(OrderState.PARTIALLY_FILLED);
			}
		}
		return exec;
	}

}
