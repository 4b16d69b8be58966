/*
 * parseRule fills the operator and one or two tenors from an option routing rule, and evaluate
 * then checks every leg of the order against them. A missing or wildcard operator leaves the
 * operator null, and evaluate then passes every order without looking up the pair. A malformed
 * operator, the wrong number of tenors or an unreadable tenor throws IllegalArgumentException from
 * parseRule. parseRule has to run before evaluate for the restriction to apply.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.busutils.GeneralTenor;
import com.mibevo.core.busutils.TenorIdentifier;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.RefDataCurrencyPairService;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.util.Operator;

/**
 * Restricts routing by tenor: each leg's delivery date is compared with the settlement date of
 * the rule's tenor (e.g. "<= 6M") from the order's trade date; a ternary operator takes two
 * tenors, e.g. "BETWEEN 1M,1Y". An order on a pair that the reference data does not list fails.
 */
public class OptionTenorRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * Null means no tenor restriction; tenor2 is set only when the operator is ternary.
	 */
	private Operator tenorOp = null;
	private GeneralTenor tenor1;
	private GeneralTenor tenor2;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (tenorOp != null) {
			CurrencyPair pair = RefDataCurrencyPairService.getInstance().getCurrencyPair(order.getCcy1(), order.getCcy2());
			if (pair == null) {
				Logger.error("Error evaluating TENOR routing rule for OptionOrder:", order.getPersistentOrderId(),
						"Unknown currency pair:", order.getCcyPair());
				return false;
			}
			// Both bounds are worked out once per order from its trade date and the pair's
			// settlement dates, then reused for every leg.
			DiscreteDate tradeDate = order.getPricingParams().getTradeDate();
			DiscreteDate date1 = pair.getSettleDate(tradeDate, tenor1);
			DiscreteDate date2 = tenor2 == null ? null : pair.getSettleDate(tradeDate, tenor2);
			for (int i = 0; i < order.numberOfStructures(); i++) {
				OptionStructure structure = order.getStructure(i);
				for (int j = 0; j < structure.size(); j++) {
					DiscreteDate delivery = structure.getOption(j).getDelivery();
					// A single leg outside the range fails the whole order, while an order without
					// structures or legs passes.
					if (tenorOp.isBinary() ? !OptionRoutingRuleHelper.evalExprWithBinaryOperator(delivery, tenorOp, date1)
							: !OptionRoutingRuleHelper.evalExprWithTernaryOperator(delivery, date1, date2, tenorOp)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getTenorOp() != null && !rule.getTenorOp().trim().equals(OptionRoutingRuleHelper.WILDCARD)) {
			tenorOp = Operator.valueOfName(rule.getTenorOp().trim());
			if (tenorOp == null || !(tenorOp.isBinary() || tenorOp.isTernary())) {
				throw new IllegalArgumentException(" Invalid Tenor Operator: " + rule.getTenorOp());
			}
			// A ternary operator needs exactly two comma-separated tenors and a binary one exactly
			// one, so a ternary rule with only "1M" throws.
			String[] tenors = rule.getTenor() == null ? new String[0] : rule.getTenor().trim().split(",");
			if (tenors.length != (tenorOp.isTernary() ? 2 : 1)) {
				throw new IllegalArgumentException(" Invalid Tenor: " + rule.getTenor() + " for Tenor Operator: " + tenorOp);
			}
			tenor1 = parseTenor(tenors[0].trim());
			tenor2 = tenorOp.isTernary() ? parseTenor(tenors[1].trim()) : null;
		}
	}

	/** SP, or a count and a unit: 3D, 2W, 6M, 1Y. */
	private static GeneralTenor parseTenor(String text) {
		// Upper-casing lets a lower-case tenor such as "6m" match the units' short names.
		String upper = text.toUpperCase();
		if (upper.equals(TenorIdentifier.SPOT.getShortName())) {
			return new GeneralTenor(0, TenorIdentifier.SPOT);
		}
		for (TenorIdentifier unit : TenorIdentifier.values()) {
			if (unit != TenorIdentifier.SPOT && upper.endsWith(unit.getShortName())) {
				try {
					// Only the last character is cut off as the unit, so "12M" gives a count of
					// 12. A count that is not a number stops the search at once and falls through
					// to the exception.
					return new GeneralTenor(Integer.parseInt(upper.substring(0, upper.length() - 1)), unit);
				} catch (NumberFormatException e) {
					break;
				}
			}
		}
		throw new IllegalArgumentException(" Invalid Tenor: " + text);
	}

	/**
	 * Cash rules carry no tenor, so this criterion stays open.
	 */
	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
