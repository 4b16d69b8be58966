/*
 * Pairs an option order with the set of per-provider routing results chosen for it, and compares
 * by value over both fields.
 */
package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.options.OptionOrder;

import java.util.HashSet;
import java.util.Set;

public class OptionRoutingResult {

   private OptionOrder order;
   private Set<OptionProviderRoutingResult> providerRouting;

   public OptionRoutingResult(OptionOrder order, Set<OptionProviderRoutingResult> providerRouting) {
       this.order = order;
       // The set passed in is kept as is, not copied, so later changes to it show in this result.
       this.providerRouting = providerRouting;
   }

   public OptionRoutingResult() {
       // An empty order and a new mutable set give a usable result before anything is filled in.
       this.order = new OptionOrder("", "");
       this.providerRouting = new HashSet<>();
   }

   public OptionOrder getOrder() {
       return order;
   }

   public void setOrder(OptionOrder order) {
       this.order = order;
   }

   public Set<OptionProviderRoutingResult> getProviderRouting() {
       return providerRouting;
   }

   public void setProviderRouting(Set<OptionProviderRoutingResult> providerRouting) {
       this.providerRouting = providerRouting;
   }

   @Override
   public int hashCode() {
       final int prime = 31;
       int result = 1;
       // A null field adds 0. Both fields feed the hash, so replacing either through a setter
       // changes the hash.
       result = prime * result + ((order == null) ? 0 : order.hashCode());
       result = prime * result + ((providerRouting == null) ? 0 : providerRouting.hashCode());
       return result;
   }

   @Override
   public boolean equals(Object obj) {
       if (this == obj) {
           return true;
       }
       if (obj == null) {
           return false;
       }
       if (getClass() != obj.getClass()) {
           return false;
       }
       OptionRoutingResult other = (OptionRoutingResult) obj;
       // A null field matches only another null field; otherwise the order's and the set's own
       // equals decide.
       if (order == null) {
           if (other.order != null) {
               return false;
           }
       } else if (!order.equals(other.order)) {
           return false;
       }
       if (providerRouting == null) {
           if (other.providerRouting != null) {
               return false;
           }
       } else if (!providerRouting.equals(other.providerRouting)) {
           return false;
       }
       return true;
   }

}
