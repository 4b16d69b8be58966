package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

import java.util.HashSet;
import java.util.Set;

/**
 * Routing Rules may require that the customer of a rfq is one
 * of the customers named in the rule.
 *
 */
public class OptionCustomerRoutingCriteria implements OptionProviderRoutingRuleCriteria {
  /**
   * Null means no customer restriction.
   */
  private Set<String> customers = null;

  public OptionCustomerRoutingCriteria() { 
  }
  
  @Override
  public boolean evaluate(OptionOrder optionOrder) {
	  if (customers != null)
		  return customers.contains(optionOrder.getClient());
	  return true;
  }
  
  @Override
  public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObj) {
	  parseCustomer(ruleObj.getCustomer());
  }
  
  /**
   * Set the customers for this rule.
   * @param customerName comma separated customer names
   */
  private void parseCustomer(String customerName) {
	  // Names are not checked against reference data. Any trimmed text becomes an allowed
	  // customer.
	  if (customerName != null && !customerName.trim().equals("*")) {
		  String[] custNames = customerName.trim().split(",");
		  if (custNames != null && custNames.length > 0) {
			  customers = new HashSet<String>() ;
			  for (String name : custNames)  {
				  name = name.trim();
				  customers.add(name);
			  }
		  }
	  }		  
  }

  @Override
  public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
	  parseCustomer(rule.getCustomer());
  }
}
