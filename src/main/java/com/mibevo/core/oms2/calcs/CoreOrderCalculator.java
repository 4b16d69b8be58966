package com.mibevo.core.oms2.calcs;

import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.util.FXAPrice;

import java.util.Objects;

/**
 * Amounts and sides worked out from an order's leg.
 */
public class CoreOrderCalculator {

	/**
	 * The leg's quantity in its contra currency at its all-in rate (else its average price), at
	 * the quantity's scale; null without a quantity or a rate.
	 */
	public static FXAPrice getContraAmount(BaseOrder order, Leg leg) {
		FXAPrice rate = leg.getAllInRate() != null ? leg.getAllInRate() : leg.getAvgPrice();
		if (leg.getLegQty() == null || rate == null || rate.isZero())
			return null;
		return Objects.equals(leg.getLegDealtCCY(), leg.getBaseCCY()) ? leg.getLegQty().clone().multiply(rate)
				: leg.getLegQty().clone().divide(rate);
	}

	/** The leg's amount in the base currency. */
	public static FXAPrice getRiskAmount(BaseOrder order, Leg leg) {
		return Objects.equals(leg.getLegDealtCCY(), leg.getBaseCCY()) ? leg.getLegQty() : getContraAmount(order, leg);
	}

	/** Buy or Sell: what the customer does with the base currency. */
	public static String getCustBuySell(Leg leg) {
		return leg.isTakerBuysBase() ? "Buy" : "Sell";
	}

	/** The side of the quote the leg deals on: the ask when the taker buys the base currency. */
	public static boolean isBid(Leg leg) {
		return !leg.isTakerBuysBase();
	}

	public static String getBidOrAsk(Leg leg) {
		return isBid(leg) ? "Bid" : "Ask";
	}
}
