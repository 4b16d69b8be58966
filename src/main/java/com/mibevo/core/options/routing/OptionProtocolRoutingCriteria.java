/*
 * Decides whether an option order's execution method is among the protocols a routing rule allows.
 * Protocols come either from a comma-separated list of short names in an option rule or from the
 * single protocol enum of a cash rule. Before the lookup, evaluate remaps CAR and RequestDI
 * orders. CAR orders pass only when a rule explicitly lists PT_CAR.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.ExecutionMethod;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

public class OptionProtocolRoutingCriteria implements 
		OptionProviderRoutingRuleCriteria {

	/**
	 * Null or empty means no protocol restriction, except for CAR orders, which are then rejected.
	 */
	private Set<ExecutionMethod> protocols = null;

	@Override
	public boolean evaluate(OptionOrder order) {
		if (protocols != null && protocols.size() > 0) {
			ExecutionMethod optionOrderExecMethod = order.getExecutionMethod();
			// CAR orders are matched as PT_CAR
			if (order.IsCar()) {
				optionOrderExecMethod = ExecutionMethod.PT_CAR;
			}

			// RequestDI orders are matched with the SendDetails protocol code
			else if (order.isRequestDI()) {
				optionOrderExecMethod = ExecutionMethod.SEND_DETAILS;
			}

			return protocols.contains(optionOrderExecMethod);
		}

		// if order is a CAR and no protocol is specified, then it should not
		// match any rule
		if (order.IsCar()) {
			return false;
		}
		return true;
	}

	@Override
	public void parseRule(
			OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {

		if (rule.getProtocol() != null
				&& !rule.getProtocol().trim()
						.equals(OptionRoutingRuleHelper.WILDCARD)) {
			String protocolNames[] = rule.getProtocol().trim()
					.split(",");
			if (protocolNames != null && protocolNames.length > 0) {
				protocols = new HashSet<ExecutionMethod>();
				for (String name : protocolNames) {
					ExecutionMethod execMeth = ExecutionMethod
							.valueOfShortName(name.trim());
					if (execMeth == null) {
						throw new IllegalArgumentException(
								" Invalid Protocol: " + name.trim());
					}
					protocols.add(execMeth);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		ExecutionMethod execMethod = null;
		if (rule.getProtocol() != null) {
			// ClassicRFQ and QuickTrade both map to RFQ; any other protocol value leaves
			// execMethod null, so the set is left as it was.
			switch (rule.getProtocol()) {
			case ClassicRFQ:
				execMethod = ExecutionMethod.RFQ;
				break;
			case QuickTrade:
				execMethod = ExecutionMethod.RFQ;
				break;
			case SendDetails:
				execMethod = ExecutionMethod.SEND_DETAILS;
				break;

			}
		}
		if (execMethod != null) {
			protocols = new HashSet<ExecutionMethod>();
			protocols.add(execMethod);
			if (execMethod == ExecutionMethod.SEND_DETAILS) {
				// SendDetails rules also match Apple send details orders
				protocols.add(ExecutionMethod.APPLE_SENDDETAILS);
			}
		}
	}
}
