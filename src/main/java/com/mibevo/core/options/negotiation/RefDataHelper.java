/*
 * Finds providers, their option interfaces, expiry cuts, currency pairs and participants in the
 * reference-data singletons, either by a keyed get or by scanning every row of a table and
 * comparing an id. Several lookups chain: a provider name gives its id, which gives its interfaces
 * or its participant, and a dealing code or interface name leads to a participant id in the same
 * way. A null name and a miss both come back as null, so callers must test the result.
 */
package com.mibevo.core.options.negotiation;

import com.mibevo.core.options.CurrencyNamePair;
import com.mibevo.core.referencedata.DealingCodes;
import com.mibevo.core.referencedata.OptionCurrencyPairs;
import com.mibevo.core.referencedata.OptionExpiryCuts;
import com.mibevo.core.referencedata.OptionProviderInterfaces;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.core.referencedata.base.KeyedRefDataBase;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Lookups across the reference-data tables by the ids and names that option orders carry. Each
 * returns null when nothing is found.
 */
public class RefDataHelper {

	public static Providers.ProviderObj lookupProviderByName(String name) {
		// A null name is answered without touching the table.
		return name == null ? null : Providers.instance().get(name);
	}

	public static Providers.ProviderObj lookupProviderById(long providerId) {
		// Scans every provider row, so the cost grows with the table; the first row with the id is
		// returned.
		for (RefDataObj row : Providers.instance().getAll())
			if (((Providers.ProviderObj) row).getProviderId() == providerId)
				return (Providers.ProviderObj) row;
		return null;
	}

	/** The currencies of the option currency pair with that database id. */
	public static CurrencyNamePair getCurrencyNamePair(int ccyPairId) {
		// Matches the row whose value is the id written in decimal and whose key is six characters
		// long, then splits that key into its first three and last three characters. For example,
		// a key of EURUSD with value 12 gives EUR and USD for ccyPairId 12; a key of any other
		// length is passed over.
		for (RefDataObj row : OptionCurrencyPairs.instance().getAll())
			if (String.valueOf(ccyPairId).equals(((KeyedRefDataBase.KeyObj) row).getValue()) && row.key().length() == 6)
				return new CurrencyNamePair(row.key().substring(0, 3), row.key().substring(3));
		return null;
	}

	public static Long lookupProviderIdByName(String name) {
		Providers.ProviderObj provider = lookupProviderByName(name);
		return provider == null ? null : provider.getProviderId();
	}

	public static String lookupProviderNameById(Long providerId) {
		// A null id is checked here because lookupProviderById takes a primitive long, and
		// unboxing null would throw.
		Providers.ProviderObj provider = providerId == null ? null : lookupProviderById(providerId);
		return provider == null ? null : provider.getName();
	}

	public static OptionProviderInterfaces.OptionProviderInterfaceObj lookupOptionProviderInterface(String name) {
		return name == null ? null : OptionProviderInterfaces.instance().get(name);
	}

	/** The provider's manual (or automatic) interfaces; null when it has none. */
	public static Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> lookupOptionProviderInterfaces(
			long providerId, boolean manual) {
		Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> all = OptionProviderInterfaces.instance()
				.getByProviderId(providerId), found = new ArrayList<>();
		if (all != null)
			for (OptionProviderInterfaces.OptionProviderInterfaceObj obj : all)
				if (obj.isManual() == manual)
					found.add(obj);
		// An empty result becomes null, and lookupFirstProviderInterfaceByExecutionMode relies on
		// that before it calls next().
		return found.isEmpty() ? null : found;
	}

	/** The first of the named provider's manual (or automatic) interfaces. */
	public static OptionProviderInterfaces.OptionProviderInterfaceObj lookupFirstProviderInterfaceByExecutionMode(
			String providerName, boolean manual) {
		Long providerId = lookupProviderIdByName(providerName);
		Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> found = providerId == null ? null
				: lookupOptionProviderInterfaces(providerId, manual);
		// found is null or non-empty here, so next() cannot fail. Which interface comes first
		// follows the order that getByProviderId returns.
		return found == null ? null : found.iterator().next();
	}

	public static OptionProviderInterfaces.OptionProviderInterfaceObj lookupOptionProviderInterfaceByProviderIdAndInterfaceId(
			long providerId, int interfaceId) {
		Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> all = OptionProviderInterfaces.instance()
				.getByProviderId(providerId);
		if (all != null)
			for (OptionProviderInterfaces.OptionProviderInterfaceObj obj : all)
				if (obj.getInterfaceId() == interfaceId)
					return obj;
		return null;
	}

	public static OptionProviderInterfaces.OptionProviderInterfaceObj lookupDefaultOptionProviderInterface(long providerId) {
		Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> all = OptionProviderInterfaces.instance()
				.getByProviderId(providerId);
		if (all != null)
			for (OptionProviderInterfaces.OptionProviderInterfaceObj obj : all)
				if (obj.isDefault())
					return obj;
		return null;
	}

	public static OptionExpiryCuts.OptionExpiryCutObj lookupOptionExpiryCutByShortName(String shortName) {
		return shortName == null ? null : OptionExpiryCuts.instance().get(shortName);
	}

	/** "name=size" of each table, comma separated. */
	public static String displayRefDataBaseSizes(RefDataBase... tables) {
		StringBuilder sb = new StringBuilder();
		for (RefDataBase table : tables)
			sb.append(sb.length() == 0 ? "" : ", ").append(table.getName()).append('=').append(table.size());
		return sb.toString();
	}

	/** The participant that deals under the code. */
	public static Participants.ParticipantObj lookupParticipantByDealingCode(String dealingCode) {
		// Two steps: the dealing code row gives a participant id, which is then searched for among
		// all participants.
		DealingCodes.DealingCodeObj code = dealingCode == null ? null : DealingCodes.instance().get(dealingCode);
		return code == null ? null : lookupParticipantById(code.getParticipantId());
	}

	/** The participant that a provider is: the one whose id is the provider's id. */
	public static Participants.ParticipantObj lookupParticipantByProviderName(String providerName) {
		Providers.ProviderObj provider = lookupProviderByName(providerName);
		return provider == null ? null : lookupParticipantById(provider.getProviderId());
	}

	/** The participant of the interface's provider. */
	public static Participants.ParticipantObj lookupParticipantByOptionProviderInterfaceName(String name) {
		OptionProviderInterfaces.OptionProviderInterfaceObj providerInterface = lookupOptionProviderInterface(name);
		return providerInterface == null ? null : lookupParticipantById(providerInterface.getProviderId());
	}

	private static Participants.ParticipantObj lookupParticipantById(long participantId) {
		// A linear scan like lookupProviderById; the first participant with the id is returned.
		for (RefDataObj row : Participants.instance().getAll())
			if (((Participants.ParticipantObj) row).getId() == participantId)
				return (Participants.ParticipantObj) row;
		return null;
	}
}
