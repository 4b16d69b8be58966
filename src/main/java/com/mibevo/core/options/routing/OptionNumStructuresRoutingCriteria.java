/*
 * Restricts an option routing rule by comparing the order's number of structures with a fixed
 * count, using a binary operator read from the rule. For example, GREATER_THAN with 2 passes an
 * order of 3 structures and fails one of 2.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.util.Operator;

public class OptionNumStructuresRoutingCriteria implements
		OptionProviderRoutingRuleCriteria {

	private int numStructures;
	/**
	 * Null when the rule gives no operator or the wildcard; numStructures is then never read and
	 * every order passes.
	 */
	private Operator numStructuresOp = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (numStructuresOp != null) {
			return OptionRoutingRuleHelper.evalIntExprWithBinaryOperator(
					order.numberOfStructures(), numStructuresOp, numStructures);
		}
		return true;
	}
	
	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
		if (rule.getNumStructuresOp() != null
				&& !rule.getNumStructuresOp().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			numStructuresOp = Operator.valueOfName(rule
					.getNumStructuresOp().trim());
			// Only operators reporting isBinary are accepted, because evaluation goes through the
			// two-operand int helper.
			if (numStructuresOp == null || !numStructuresOp.isBinary()) {
				throw new IllegalArgumentException(
						" Invalid NumOfStructures Operator: "
								+ rule.getNumStructuresOp());
			}
			numStructures = rule.getNumStructures();
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	}
}
