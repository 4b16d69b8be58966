package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.busutils.RoutingRuleActivationType;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.routing.OptionAccountRoutingCriteria;
import com.mibevo.core.options.routing.OptionAmountRoutingCriteria;
import com.mibevo.core.options.routing.OptionCcyPairRoutingCriteria;
import com.mibevo.core.options.routing.OptionContractsRoutingCriteria;
import com.mibevo.core.options.routing.OptionCustomerRoutingCriteria;
import com.mibevo.core.options.routing.OptionDeltaPercentRoutingCriteria;
import com.mibevo.core.options.routing.OptionDeltaValueRoutingCriteria;
import com.mibevo.core.options.routing.OptionExpiryCutRoutingCriteria;
import com.mibevo.core.options.routing.OptionFromAndToTimeRoutingCriteria;
import com.mibevo.core.options.routing.OptionHedgeTypesRoutingCriteria;
import com.mibevo.core.options.routing.OptionNumStructuresRoutingCriteria;
import com.mibevo.core.options.routing.OptionProductTypeRoutingCriteria;
import com.mibevo.core.options.routing.OptionProtocolRoutingCriteria;
import com.mibevo.core.options.routing.OptionProviderRoutingRuleCriteria;
import com.mibevo.core.options.routing.OptionRangeOfAllocationsRoutingCriteria;
import com.mibevo.core.options.routing.OptionSolveForFieldsRoutingCriteria;
import com.mibevo.core.options.routing.OptionStrategiesRoutingCriteria;
import com.mibevo.core.options.routing.OptionStrikeTypeRoutingCriteria;
import com.mibevo.core.options.routing.OptionSubStrategiesRoutingCriteria;
import com.mibevo.core.options.routing.OptionTenorRoutingCriteria;
import com.mibevo.core.options.routing.OptionThirdCcyPremiumRoutingCriteria;
import com.mibevo.core.options.routing.OptionVenueRoutingCriteria;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.referencedata.Providers;

import java.util.ArrayList;
import java.util.List;

/**
 * Routing rule for an OptionProviderInterface. Specifies criteria and the interface
 * the order should go to if all criteria match.
 * 
 */
public class OptionProviderRoutingRule implements Comparable<OptionProviderRoutingRule> {

   private final static String name = "RoutingRule";
   public final static String WILDCARD = "*";
   /**
    * 24 × 60 × 60 = 86400.
    */
   public final static int SECONDS_IN_A_DAY = 86400;
   private long providerId;
   private int interfaceId;
   private int orderingPosition;
   /**
    * Only the OptionProviderRoutingRuleObj loader can replace this, so rules built from
    * ProviderRoutingRulesObj always stay ALWAYS.
    */
   private RoutingRuleActivationType activationType = RoutingRuleActivationType.ALWAYS;
   /**
    * Holds one instance of every criterion type. A rule matches only when all of them accept the
    * order.
    */
   private List<OptionProviderRoutingRuleCriteria> criteria;

   /**
    * Constructor which populates the criteria for applicability of the rule
    * based on a ReferenceDataObj, which is obtained from the DB
    * 
    * @param refDataRule Reference data for this OptionProviderRoutingRule
    */
   public OptionProviderRoutingRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj refDataRule) {
       // Criteria must exist before loading, because loading hands the reference data to each
       // criterion. In the reverse order the list would be empty and nothing would be parsed.
       criteria = new ArrayList<>();
       setCriteria();
       loadRefDataRule(refDataRule);
   }
   
   /**
    * Constructor which populates the criteria for applicability of the rule
    * based on an existing ProviderRoutingRulesObj
    * @param refDataRule Provider routing rule reference data
    */
   public OptionProviderRoutingRule(ProviderRoutingRules.ProviderRoutingRulesObj refDataRule) {
       criteria = new ArrayList<>();
       setCriteria();
       loadRefDataRule(refDataRule);
   }

   /**
    * List order is evaluation order. evaluate stops at the first criterion that rejects, so later
    * criteria are not run for that order.
    */
   private void setCriteria(){
       // we want to add each of the criteria into this list
       // so that each of the getFlags getValue etc methods can be iterated
       criteria.add(new OptionProductTypeRoutingCriteria());
       criteria.add(new OptionProtocolRoutingCriteria());
       criteria.add(new OptionCustomerRoutingCriteria());
       criteria.add(new OptionAccountRoutingCriteria());
       criteria.add(new OptionRangeOfAllocationsRoutingCriteria());
       criteria.add(new OptionCcyPairRoutingCriteria());
       criteria.add(new OptionStrategiesRoutingCriteria());
       criteria.add(new OptionSubStrategiesRoutingCriteria());
       criteria.add(new OptionSolveForFieldsRoutingCriteria());
       criteria.add(new OptionContractsRoutingCriteria());
       criteria.add(new OptionHedgeTypesRoutingCriteria());
       criteria.add(new OptionNumStructuresRoutingCriteria());
       criteria.add(new OptionFromAndToTimeRoutingCriteria());
       criteria.add(new OptionDeltaPercentRoutingCriteria());
       criteria.add(new OptionDeltaValueRoutingCriteria());
       criteria.add(new OptionAmountRoutingCriteria());
       criteria.add(new OptionExpiryCutRoutingCriteria());
       criteria.add(new OptionVenueRoutingCriteria());
       criteria.add(new OptionStrikeTypeRoutingCriteria());
       criteria.add(new OptionThirdCcyPremiumRoutingCriteria());
       criteria.add(new OptionTenorRoutingCriteria());
   }
   
   /**
    * Evaluates the OptionOrder against the OptionProviderRoutingRule and 
    * determines if the order is applicable to the rule
    * 
    * @param order with the provider
    * @param isAfterReject whether the order has been previously rejected or not
    * @return true if the rule applies to the order
    */
   public boolean evaluate(OptionOrder order, boolean isAfterReject) {
       // PRIOR_TO_REJECT rules match only before a rejection, FOLLOWING_REJECT rules only after
       // one, and ALWAYS rules in both cases. Only then are the criteria checked.
       boolean allPasses = true;
       if(isAfterReject && activationType==RoutingRuleActivationType.PRIOR_TO_REJECT){
           // always false if we already have a rejection
           allPasses = false;
       }else if(!isAfterReject && activationType==RoutingRuleActivationType.FOLLOWING_REJECT){
           // always false if we don't already have a rejection
           allPasses = false;
       }else{
           // we'll evaluate all criteria - will short circuit once one fails
           for (OptionProviderRoutingRuleCriteria crit: criteria) {
               allPasses = crit.evaluate(order);
               if(!allPasses) break;
           }
       }
       return allPasses;
   }

   /**
    * 
    * @return id of the interface that this rule is for
    */
   public int getInterfaceId() {
       return interfaceId;
   }

   /**
    * Visible to the routers, which copy it into results. ProviderRouter also compares it with its
    * starting position.
    */
   protected int getOrderingPosition() {
       return orderingPosition;
   }
 
   @Override
   public int compareTo(OptionProviderRoutingRule o) {
       // Sorts ascending by position, e.g. positions 3, 1, 2 sort to 1, 2, 3. Explicit comparisons
       // avoid the overflow that subtracting two ints could cause.
       if(orderingPosition < o.orderingPosition){
           return -1;
       }else if(orderingPosition > o.orderingPosition){
           return 1;
       }
       return 0;
   }

   private void loadRefDataRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj rule) {
       providerId = rule.getProviderId();
       interfaceId = rule.getInterfaceId();
       orderingPosition = rule.getOrderingPosition();
       // A null activation type keeps the ALWAYS default.
       if(rule.getActivationType()!=null){
           activationType = rule.getActivationType();
       }
       Logger.debug(name, "Loading OptionProviderRoutingRule: ProviderId: " + providerId, "InterfaceId:", interfaceId,
               "Ordering:", orderingPosition, "Type:", activationType.name());
       try {
           // A criterion's IllegalArgumentException is rethrown with position, provider and
           // interface, so the router can log it and skip this rule.
           for (OptionProviderRoutingRuleCriteria crit : criteria) {
               crit.parseRule(rule);
           }
       } catch (IllegalArgumentException e) {
           throw new IllegalArgumentException("Error constructing routing rule number: " + orderingPosition + " for ProviderId: " + providerId + " InterfaceId: " + interfaceId + e.getMessage());
       }
   }
   
   private void loadRefDataRule(ProviderRoutingRules.ProviderRoutingRulesObj rule){
       String provider = rule.getProvider();  
       // An unknown provider name leaves providerId at its default of 0.
       Providers.ProviderObj provObj = Providers.instance().get(provider);
       if(provObj!=null){
           providerId= provObj.getProviderId();
       }
       interfaceId=rule.getInterface();
       orderingPosition = rule.getOrdering();      
       Logger.debug(name, "Loading ProviderRoutingRule: ProviderId: " + providerId, "InterfaceId:", interfaceId,
               "Ordering:", orderingPosition, "Type:", activationType.name());
       try {
           for (OptionProviderRoutingRuleCriteria crit : criteria) {
               crit.parseRule(rule);
           }
       } catch (IllegalArgumentException e) {
           throw new IllegalArgumentException("Error constructing routing rule number: " + orderingPosition + " for ProviderId: " + providerId + " InterfaceId: " + interfaceId + e.getMessage());
       }
   }
}
