/*
 * Tracks quote expiry monitors by request and provider interface so they can later be removed in
 * bulk and handed back to the caller. Monitors are filed under the order's request id plus its
 * responding source. Removal can use that same pairing, or the request id plus a named
 * destination, which reaches the same entry when the destination string equals the responding
 * source. Removed monitors are returned rather than discarded, and clear empties every entry at
 * once.
 */
package com.mibevo.core.applications.options.quoteLifetime;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.util.Objects;
import com.mibevo.core.util.collections.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OptionQuoteExpiryMonitorRegistry {

   /**
    * Shared immutable result for a key with nothing registered, so callers must not add to the
    * returned set.
    */
   private static final Set<OptionQuoteExpiryMonitor> NO_MONITORS = Collections.emptySet();

   private final Map<Key, Set<OptionQuoteExpiryMonitor>> registeredMonitors = new HashMap<>();

   public void storeExpiryMonitorForRespondingProviderSource(OptionOrder order, OptionQuoteExpiryMonitor handler) {
       // A null handler is ignored and creates no key.
       if (handler != null) {
           Key key = Key.createFromRespondingSource(order);
           if (!registeredMonitors.containsKey(key)) {
               registeredMonitors.put(key, new HashSet<>());
           }
           // Each set holds a monitor once, so storing the same monitor twice under one key leaves
           // a single entry.
           registeredMonitors.get(key).add(handler);
       }
   }

   public Set<OptionQuoteExpiryMonitor> removeAllExpiryMonitorsForRespondingProviderSource(OptionOrder order) {
       return removeAll(Key.createFromRespondingSource(order));
   }

   public Set<OptionQuoteExpiryMonitor> removeAllExpiryMonitorsForDestination(OptionOrder order, String destination) {
       return removeAll(Key.createFromDestination(order, destination));
   }

   public Set<OptionQuoteExpiryMonitor> clear() {
       Set<OptionQuoteExpiryMonitor> allMonitors = Sets.newHashSet();
       // A monitor stored under several keys appears once in the merged result.
       for (Set<OptionQuoteExpiryMonitor> monitors : registeredMonitors.values()) {
           allMonitors.addAll(monitors);
       }
       registeredMonitors.clear();
       return allMonitors;
   }

   private Set<OptionQuoteExpiryMonitor> removeAll(Key key) {
       // The whole entry is removed, so a second call for the same key gets the empty set.
       return registeredMonitors.containsKey(key) ? registeredMonitors.remove(key) : NO_MONITORS;
   }

   private static class Key {
       private final long mibevoRequestId;
       private final String providerInterface;

       public Key(long mibevoRequestId, String providerInterface) {
           this.mibevoRequestId = mibevoRequestId;
           this.providerInterface = providerInterface;
       }

       public static Key createFromRespondingSource(OptionOrder order) {
           return new Key(order.getMibevoRequestId(), order.getRespondingSource());
       }

       public static Key createFromDestination(OptionOrder order, String destination) {
           return new Key(order.getMibevoRequestId(), destination);
       }

       @Override
       public int hashCode() {
           final int prime = 31;
           int result = 1;
           // Folds the 64-bit id into an int by XORing its two halves. A null interface adds 0, so
           // id 5 with a null interface hashes to 31 * 36 = 1116.
           result = prime * result + (int) (mibevoRequestId ^ (mibevoRequestId >>> 32));
           result = prime * result + ((providerInterface == null) ? 0 : providerInterface.hashCode());
           return result;
       }

       @Override
       public boolean equals(Object obj) {
           if (obj == this) {
               return true;

           }
           if ((obj == null) || (getClass() != obj.getClass())) {
               return false;
           }

           Key other = (Key) obj;

           return mibevoRequestId == other.mibevoRequestId
                   && Objects.equals(providerInterface, other.providerInterface);
       }

       @Override
       public String toString() {
           return "mibevoRequestId=" + mibevoRequestId + " providerInterface=" + providerInterface;
       }

   }
}
