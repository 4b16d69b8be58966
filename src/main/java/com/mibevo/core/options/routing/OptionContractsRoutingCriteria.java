/*
 * Holds the contract set that parseRule builds from an option routing rule and tests each order's
 * contract set against it. While the set is null, every order passes.
 */
package com.mibevo.core.options.routing;

import com.mibevo.core.options.Contract;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

/**
 * Routing Rules may restrict the contracts they accept.
 * An rfq passes only when each of its contracts is among the
 * contracts of the rule.
 *
 */
public class OptionContractsRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * Allowed contracts.
	 */
	private Set<Contract> contracts = null;

	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		// An order with no contracts passes even when a set is configured.
		if (contracts != null) {

			Set<Contract> orderContracts = optionOrder.getContractsAsSet();
			for (Contract tradeType : orderContracts) {
				if (!contracts.contains(tradeType)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObj) {
		if (ruleObj.getContracts() != null && !ruleObj.getContracts().trim().equals("*")) {
			// Each comma separated name is trimmed and resolved, and one unknown name aborts
			// parsing with an IllegalArgumentException.
			String[] contractNames = ruleObj.getContracts().trim().split(",");
			if (contractNames != null && contractNames.length > 0) {
				contracts = new HashSet<Contract>();
				for (String ct : contractNames) {
					ct = ct.trim();
					Contract contract = Contract.valueOfName(ct);
					if (contract == null) {
						throw new IllegalArgumentException(" Invalid Contract: " + ct);
					}
					contracts.add(contract);
				}
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		
	}
}
