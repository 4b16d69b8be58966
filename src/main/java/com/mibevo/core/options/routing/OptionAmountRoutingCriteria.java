/*
 * Decides whether every option leg of an order is within an amount limit taken from a routing
 * rule. parseRule fills the operator, one or two bounds and an optional currency. evaluate walks
 * each structure's legs and converts each notional into that currency before comparing. A
 * conversion uses the leg's strike when the target is its counter currency, and otherwise a live
 * spot mid rate. Until a rule sets the operator, every order passes.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStrikeType;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.iqRates.CCYPair;
import com.mibevo.core.options.iqRates.Instrument;
import com.mibevo.core.options.iqRates.LiveRateBlenderCache;
import com.mibevo.core.options.iqRates.LiveRateProvider;
import com.mibevo.core.options.iqRates.SimpleQuote;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Operator;

public class OptionAmountRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * A null operator means the rule sets no amount limit; amount2 is read only by ternary
	 * operators.
	 */
	private Operator amountOp = null;
	private double amount1;
	private double amount2;
	private String amountCcy = null;

	public OptionAmountRoutingCriteria() {
	}

	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		// One failing leg rejects the whole order, while an order with no legs passes.
		if (amountOp != null) {
			for (int i = 0; i < optionOrder.numberOfStructures(); i++) {
				OptionStructure structure = optionOrder.getStructure(i);
				for (int optionTradeId = 0; optionTradeId < structure.size(); optionTradeId++) {
					OptionTrade optionTrade = structure.getOption(optionTradeId);
					if (!evaluateAmountRule(optionTrade, optionOrder.getPersistentOrderId())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getAmountOp() != null && !rule.getAmountOp().trim().equals("*")) {

			amountOp = Operator.valueOfName(rule.getAmountOp().trim());
			if (amountOp == null) {
				throw new IllegalArgumentException(" Invalid Amount Operator: " + rule.getAmountOp());
			}
			amount1 = rule.getAmount1();
			amount2 = rule.getAmount2();
			// A ternary range needs amount1 strictly below amount2, for example 1000000 and
			// 5000000; equal bounds are rejected as well.
			if (amountOp.isTernary() && amount2 <= amount1) {
				throw new IllegalArgumentException(" Amount1: " + amount1 + " must be < Amount2: " + amount2
						+ " for use with ternary Amount Operator: " + amountOp);
			}
			if (rule.getAmountCcy() != null && !rule.getAmountCcy().trim().equals("*")) {
				amountCcy = rule.getAmountCcy().trim();
			}
		}
	}

	private boolean evaluateAmountRule(OptionTrade optionTrade, long persistentOrderId) {
		String notionalCcy = optionTrade.getNotionalCcy();
		FXAPrice notionalAmt = optionTrade.getNotionalAmount();
		String contraCcy = optionTrade.getCounterCcy();
		FXAPrice rate = optionTrade.getRate();
		OptionStrikeType strikeType = optionTrade.getStrikeType();
		FXAPrice amountToCompare;
		// A null amountCcy, or one equal to the notional currency, compares the notional as it
		// stands.
		if (amountCcy != null && !amountCcy.equals(notionalCcy)) {
			// The strike serves as the conversion rate only when it is a positive value strike and
			// the target is the leg's counter currency.
			if (amountCcy.equals(contraCcy) && strikeType == OptionStrikeType.VALUE && rate.isPositive()) {
				// The rate is taken as ccy2 per ccy1. At a strike of 1.25, a notional of 2000000
				// EUR with ccy1 EUR gives 2500000 USD, while a notional of 2500000 USD divides
				// back to 2000000 EUR.
				if (notionalCcy.equals(optionTrade.getCcy1())) {
					// The arithmetic runs on a clone, so the trade's own notional amount is left
					// untouched.
					amountToCompare = notionalAmt.clone().multiply(rate);
				} else {
					amountToCompare = notionalAmt.clone().divide(rate);
				}
			} else {
				FXAPrice conversionRate = null;
				LiveRateProvider liveRateProvider = LiveRateBlenderCache.getInstance();
				if (liveRateProvider != null) {
					// The pair notional/amount quotes amount currency per notional unit, as the
					// strike does above: 1000000 EUR at an EUR/USD mid of 1.10 gives 1100000 USD.
					CCYPair ccyPair = CCYPair.valueOf(notionalCcy, amountCcy);
					boolean subscribe = true;
					SimpleQuote q = liveRateProvider.getLiveRate(Instrument.getSpotInstrument(ccyPair), subscribe);					
					if (q != null) {
						conversionRate = new FXAPrice();
						q.getMidRate(conversionRate);
					}
				}
				// With no provider or no quote the leg cannot be measured, so the leg fails, and
				// with it the whole order.
				if (conversionRate == null) {
					Logger.error("Error evaluating AMOUNT routing rule for OptionOrder:",persistentOrderId, "Cannot find a conversion rate between currencies:",amountCcy, "and", notionalCcy);
					return false;
				}
				amountToCompare = notionalAmt.clone().multiply(conversionRate);
			}
		} else {
			amountToCompare = notionalAmt;
		}

		// An operator that is neither binary nor ternary lets the leg pass.
		if (amountOp.isBinary()) {
			return OptionRoutingRuleHelper.evalDoubleExprWithBinaryOperator(amountToCompare.doubleValue(), amountOp, amount1);
		} else if (amountOp.isTernary()) {
			return OptionRoutingRuleHelper.evalDoubleExprWithTernaryOperator(amountToCompare.doubleValue(), amount1, amount2, amountOp);
		}
		return true;
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		// Provider rules know only <= and >=, with a single bound. On a fresh instance, any other
		// text leaves amountOp null and throws.
		if (rule.getAmountOps() != null && !rule.getAmountOps().trim().equals("*")) {
			String amtOp = rule.getAmountOps().trim();
			
			if(amtOp.equals("<="))
				amountOp = Operator.LESS_THAN_OR_EQUAL;
			else if(amtOp.equals(">="))
				amountOp = Operator.GREATER_THAN_OR_EQUAL;
				
			if (amountOp == null) {
				throw new IllegalArgumentException(" Invalid Amount Operator: " + rule.getAmountOps());
			}
			
			amount1 = rule.getAmount();
			
			if (rule.getAmountCCY() != null && !rule.getAmountCCY().trim().equals("*")) {
				amountCcy = rule.getAmountCCY().trim();
			}
		}		
	}
}
