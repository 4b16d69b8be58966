package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.referencedata.OptionProviderInterfaces;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderInterfaces;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.regulatory.enums.RegVenue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Routes an OptionOrder to an OptionProviderInterface
 * based on the applicability of the OptionRoutingRules for the particular provider.
 * 
 */
public class OptionProviderRouter {

   private final static String name = "OptionProviderRouter";
   private long providerId;
   /**
    * The rule-set constructor sorts this by ascending orderingPosition. routeOrder takes the first
    * usable match, so list order is precedence. The single-argument constructor leaves it empty.
    */
   List<OptionProviderRoutingRule> rules = new ArrayList<>();

   /**
    * 
    * @param providerId - Providerid for this instance of OptionProviderRouter
    */
   public OptionProviderRouter(long providerId) {
       this.providerId = providerId;
   }

   /**
    * Constructor which takes a set of option routing rule objects.
    * The rules will be sorted from highest precedence to lowest based on ordering
    * 
    * @param providerId - Providerid for this instance of OptionProviderRouter
    * @param ruleObjects - Option Provider Routing Rule Objects
    */
   public OptionProviderRouter(long providerId, Set<OptionProviderRoutingRules.OptionProviderRoutingRuleObj> ruleObjects) {
       this.providerId = providerId;
       // A rule that throws IllegalArgumentException while being built is logged and dropped, so
       // the remaining rules still load. Other exceptions propagate.
       for (OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObject: ruleObjects) {
           try {
               rules.add(new OptionProviderRoutingRule(ruleObject)); 
           } catch (IllegalArgumentException e) {
               Logger.error(name, ":Ignoring Routing Rule Number:", ruleObject.getOrderingPosition(), 
                       "for ProviderId:", ruleObject.getProviderId(), "InterfaceId:", ruleObject.getInterfaceId(), e.getMessage());
           }
       }
       // Lowest orderingPosition comes first. Equal positions keep the iteration order of the
       // input set.
       Collections.sort(rules);
   }

   /**
    * 
    * @return number of routing rules
    */
   public int numberOfRules(){
       return rules.size();
   }

   /**
    * Evaluates the OptionOrder against the routing rules and determines which OptionProviderInterface the
    * order should be sent to
    * 
    * @param order for the provider
    * @param excludeAutoPrice whether or not to exclude auto-priced interfaces
    * @return OptionProviderRoutingResult specifying the interface
    */
   public OptionProviderRoutingResult routeOrder(OptionOrder order, boolean excludeAutoPrice) {
       // Can return null: when excluding auto price and the first matched rule's interface is
       // auto, when an MTF default is not onboarded, or when no rule or default applies.
       OptionProviderRoutingResult result = null;
       if(excludeAutoPrice){
           // look for a default manual interface for the provider
           Logger.event("looking for default manual interface for provider ", providerId, " for request ", order.getMibevoRequestId());
           Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> manualInterfaces = RefDataHelper.lookupOptionProviderInterfaces(providerId,
                   true);
           if(manualInterfaces!=null){
               // The first default manual interface in iteration order wins and skips rule
               // evaluation entirely. A null collection falls through to the rules.
               for (OptionProviderInterfaces.OptionProviderInterfaceObj interfaceObj: manualInterfaces) {
                   if(interfaceObj.isDefault()){
                       result = new OptionProviderRoutingResult();
                       result.setProviderInterface(interfaceObj.getName());
                       result.setDefault(true);
                       return result;
                   } 
               }
           }
           Logger.event("default manual interface not found for provider ", providerId, " for request ", order.getMibevoRequestId());
       }
       for (OptionProviderRoutingRule rule: rules) {
           // Excluding auto price counts as after-reject, so PRIOR_TO_REJECT rules never match
           // here and FOLLOWING_REJECT rules become eligible.
           boolean isAfterReject = excludeAutoPrice;
           if(rule.evaluate(order, isAfterReject)){
               int interfaceId = rule.getInterfaceId();
               OptionProviderInterfaces.OptionProviderInterfaceObj interfaceObj = RefDataHelper.lookupOptionProviderInterfaceByProviderIdAndInterfaceId(providerId, interfaceId);
               // A matched rule whose interface is not found is skipped, and the next rule is
               // tried.
               if(interfaceObj!=null) {
                   if(!excludeAutoPrice || interfaceObj.isManual() || order.IsCar()) {
                       // not excluding auto price OR excluding auto price AND we've found a manual interface - stop here and return the result
                       if(order.getVenue()==RegVenue.MTF && !interfaceObj.isManual() && !isMTFMemberEnabledinAPI(interfaceObj)) {
                           // An MTF order passes over an auto interface that is not an MTF member
                           // and keeps looking at lower-precedence rules. IsCar() also lets an
                           // auto interface through when auto price is excluded.
                           Logger.event("Interface not onboarded for ",order.getMibevoId(), interfaceObj.getName());
                           continue;
                       }
                       result = new OptionProviderRoutingResult();
                       result.setProviderInterface(interfaceObj.getName());
                       result.setOrderingPosition(rule.getOrderingPosition());
                       result.setDefault(false);
                       return result;
                   }else{
                       // excluding auto price but the first matched rule matches to an auto interface, therefore return null as if there is a single no match
                       return null;
                   }
               }
           }
       }
       // The order and routing rule didn't match, return the default interface
       if(!order.IsCar()) {
           // Reached only when IsCar() is false, so such an order matching no rule gets null. An
           // auto default is dropped when excluding auto price, and an error is logged only in the
           // non-excluding case.
           OptionProviderInterfaces.OptionProviderInterfaceObj defaultInterfaceObj =  RefDataHelper.lookupDefaultOptionProviderInterface(providerId);
           if(defaultInterfaceObj!=null && excludeAutoPrice && !defaultInterfaceObj.isManual()) {
               defaultInterfaceObj = null;
           }
           if(defaultInterfaceObj==null && !excludeAutoPrice) {
               Logger.error(name, ":Error calculating routing for ProviderId:", providerId, "OptionOrder:", order.getPersistentOrderId(), "Default OptionProviderInterface not found");
           }
           if(defaultInterfaceObj!=null) {
               if(order.getVenue()==RegVenue.MTF && !defaultInterfaceObj.isManual() && !isMTFMemberEnabledinAPI(defaultInterfaceObj)) {
                   Logger.event("Interface not onboarded for ",order.getMibevoId(), defaultInterfaceObj.getName());
                   // Unlike the rule loop, an MTF default that is not onboarded ends routing with
                   // null.
                   return null;
               }  
               result = new OptionProviderRoutingResult();
               result.setProviderInterface(defaultInterfaceObj.getName());
               result.setDefault(true);
           }else{
               Logger.event(name, "Unable to find routing interface for ProviderId:", providerId, ", OptionOrder:", order.getMibevoRequestId());
           }
       }
       return result;
   }

   /**
    * True only when the POMS id parses as an int and the provider interface found by provider name
    * and that id is an MTF member. Every other outcome is false, including a non-numeric id or a
    * missing provider or POMS interface, which are also logged.
    */
   private boolean isMTFMemberEnabledinAPI(OptionProviderInterfaces.OptionProviderInterfaceObj interfaceObj) {
       if(interfaceObj!=null) {
           String pomsInterfaceId = interfaceObj.getPomsInterfaceId();
           if(pomsInterfaceId!=null) {
               try {
                   int pomsId = Integer.parseInt(pomsInterfaceId);
                   Providers.ProviderObj providerObj = RefDataHelper.lookupProviderById(providerId);
                   String provider = providerObj.getName();
                   ProviderInterfaces.ProviderInterfaceObj pomsInterfaceObj = ProviderInterfaces.instance().getByProviderAndInterfaceId(provider, pomsId);
                   if(!pomsInterfaceObj.isMtfMember())
                       return false;
                   else
                       return true;
               }
               catch (NumberFormatException | NullPointerException e) {
                   Logger.error("Error in checking MTFMember in POMS Interface",e);
                   return false;                
               }          
           }
       }
       return false;
   }
}
