/*
 * Chooses a provider interface for an order by walking routing rules built from provider reference
 * data, sorted by ascending ordering position. Rules that fail to build are logged and left out.
 * routeOrder stops at the first rule, at or past a starting position, whose criteria all pass. It
 * then checks that the rule's interface exists and, for MTF orders, that a manual interface is an
 * MTF member.
 */
package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.ProviderInterfaces;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ProviderRouter {

    private final static String name = "ProviderRouter";
    private String provider;
    List<OptionProviderRoutingRule> rules = new ArrayList<>();
    
    public ProviderRouter(String provider) {
        this.provider = provider;
    }
    
    public ProviderRouter(String provider,Set<ProviderRoutingRules.ProviderRoutingRulesObj> ruleObjects) {
        this.provider = provider;
        for (ProviderRoutingRules.ProviderRoutingRulesObj ruleObject: ruleObjects) {
            try {
                rules.add(new OptionProviderRoutingRule(ruleObject)); 
            } catch (Exception e) {
                Logger.error(name, ":Ignoring Routing Rule Number:", ruleObject.getOrdering(), 
                        "for ProviderId:", ruleObject.getProvider(), "InterfaceId:", ruleObject.getInterface(), e.getMessage());
            }
        }
        Collections.sort(rules);
    }
    
    public int numberOfRules(){
        return rules.size();
    }
    
    
    public OptionProviderRoutingResult routeOrder(OptionOrder order,int startingRule) {
        OptionProviderRoutingResult result = null;
        // Rules are evaluated as before any reject. Rules built from this reference data keep the
        // ALWAYS activation type, so their criteria alone decide.
        boolean isAfterReject = false;
        for(OptionProviderRoutingRule rule: rules) {
        	//Check for the correct starting position and evaluate
            if(rule.getOrderingPosition() >= startingRule && rule.evaluate(order, isAfterReject)){
                int interfaceId = rule.getInterfaceId();
                // Check if the interface exists
                ProviderInterfaces.ProviderInterfaceObj interfaceObj = ProviderInterfaces.instance().getByProviderAndInterfaceId(this.provider, interfaceId);
                if(interfaceObj!=null) {
                	// Such a rule is passed over and the search goes on with the next rule.
                	if((order.getVenue() == RegVenue.MTF) && interfaceObj.isManual() &&!interfaceObj.isMtfMember()) {
                    	
                    	// order is for MTF. Ignore the interface if it is manual interface and is not exposed
                    	continue;
                    }
                    result = new OptionProviderRoutingResult();
                    result.setProviderInterface(interfaceObj.getName());
                    result.setOrderingPosition(rule.getOrderingPosition());
                    result.setDefault(false);
                    
                }
                else
                	return null;
                return result;
               
            }
        }
        // Null when no rule from the starting position matches.
        return result;
    }
}
