package com.mibevo.core.options;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.options.iqRates.CCYPair;
import com.mibevo.core.options.iqRates.Instrument;
import com.mibevo.core.options.iqRates.LiveRateBlenderCache;
import com.mibevo.core.referencedata.OptionCurrencyPairs;
import com.mibevo.core.referencedata.OptionUsersProviders;
import com.mibevo.core.referencedata.ProviderInterfaces;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.mtf.MifidUtil;
import com.mibevo.regulatory.enums.RegVenue;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the applications work out from an option order.
 */
public class OptionOrderUtils {

	/** The source of responses that the platform itself gives. */
	public static final String MIBEVO_SYSTEM = "MIBEVO";

	/** The first leg of the first structure, or null. */
	public static OptionTrade getFirstTrade(OptionOrder order) {
		return order.numberOfStructures() > 0 && order.getStructure(0).size() > 0 ? order.getStructure(0).getOption(0)
				: null;
	}

	/**
	 * Who reports an option trade: the seller. side is the taker's: ASK, the taker buys, so the
	 * maker reports.
	 */
	public static MakerTaker calculateOptionReportingParty(String participantA, String participantB, PriceSide side) {
		return side == PriceSide.ASK ? MakerTaker.MAKER : MakerTaker.TAKER;
	}

	/**
	 * Who reports an NDF: the seller of the currency first in alphabetical order. side is the
	 * taker's on ccy1.
	 */
	public static MakerTaker calculateNDFReportingParty(String participantA, String participantB, PriceSide side,
			String ccy1, String ccy2) {
		boolean takerSellsCcy1 = side == PriceSide.BID;
		boolean ccy1First = ccy1.compareTo(ccy2) < 0;
		return takerSellsCcy1 == ccy1First ? MakerTaker.TAKER : MakerTaker.MAKER;
	}

	/** The mid of the bid and ask strikes the provider solved for on the first leg; null without both. */
	public static FXAPrice getMidCalculatedStrike(OptionOrder order) {
		if (order.numberOfStructures() == 0 || order.getStructure(0).size() == 0)
			return null;
		PricedOptionTrade leg = order.getStructure(0).getPricedTrade(0);
		return mid(leg.getPrice(PriceSide.BID).getStrike(), leg.getPrice(PriceSide.ASK).getStrike());
	}

	/** The sum over the legs of the mid of the bid and ask total premiums; null if a leg lacks one. */
	public static FXAPrice getMidPremium(OptionOrder order) {
		FXAPrice sum = new FXAPrice();
		for (int s = 0; s < order.numberOfStructures(); s++)
			for (int i = 0; i < order.getStructure(s).size(); i++) {
				PricedOptionTrade leg = order.getStructure(s).getPricedTrade(i);
				FXAPrice mid = mid(leg.getTotalPremium(PriceSide.BID), leg.getTotalPremium(PriceSide.ASK));
				if (mid == null)
					return null;
				sum.add(mid);
			}
		return sum;
	}

	private static FXAPrice mid(FXAPrice bid, FXAPrice ask) {
		if (bid == null || ask == null)
			return null;
		FXAPrice mid = bid.clone().setScale(Math.max(bid.getScale(), ask.getScale()) + 1, 6).add(ask);
		return mid.divide(new FXAPrice(2, (short) 0));
	}

	/** The most decimals that a leg's strike has, trailing zeros left out. */
	public static int getTruncatedPrecision(OptionOrder order) {
		int precision = 0;
		for (int s = 0; s < order.numberOfStructures(); s++)
			for (int i = 0; i < order.getStructure(s).size(); i++)
				precision = Math.max(precision, decimals(order.getStructure(s).getOption(i).getRate()));
		return precision;
	}

	/** The most decimals that a hedge's rate has, trailing zeros left out. */
	public static int getTruncatedHedgePrecision(OptionOrder order) {
		int precision = 0;
		for (int h = 0; h < order.numberOfHedges(); h++)
			precision = Math.max(precision, decimals(order.getHedgeTrade(h).getRate()));
		return precision;
	}

	private static int decimals(FXAPrice rate) {
		return rate == null || rate.isNaN() ? 0 : Math.max(0, new BigDecimal(rate.toString()).stripTrailingZeros().scale());
	}

	public static boolean isMTFEnabled() {
		return MifidUtil.isMTFEnabled();
	}

	/** The platform answers for the provider. */
	public static void setMibevoSystemAsSourceOfResponse(OptionOrder order, String provider) {
		order.setRespondingProvider(provider);
		order.setRespondingSource(MIBEVO_SYSTEM);
	}

	/** The providers that can take the order on the venue: on an MTF, those with an MTF member interface. */
	public static Set<String> filterMifidCompatibleProviders(Set<String> providers, RegVenue venue, OptionOrder order) {
		Set<String> compatible = new LinkedHashSet<>();
		for (String provider : providers) {
			boolean member = venue != RegVenue.MTF;
			for (RefDataObj row : ProviderInterfaces.instance().getAll())
				member |= provider.equals(((ProviderInterfaces.ProviderInterfaceObj) row).getProvider())
						&& ((ProviderInterfaces.ProviderInterfaceObj) row).isMtfMember();
			if (member)
				compatible.add(provider);
		}
		return compatible;
	}

	/** The providers, if the order's customer has an LEI when the venue is an MTF; none otherwise. */
	public static Set<String> filterProvidersByCustomerLei(Set<String> providers, RegVenue venue, OptionOrder order) {
		Set<String> allowed = new LinkedHashSet<>();
		if (venue != RegVenue.MTF || MifidUtil.getCustomerLEI(order.getClient()) != null)
			allowed.addAll(providers);
		return allowed;
	}

	/**
	 * Asks the live rates for the spot of each option currency pair (OptionCurrencyPairs), or of
	 * those with the currency when one is given.
	 */
	public static void subscribeToAllOptionCurrencyPairs(String subscriber, String ccy) {
		for (RefDataObj row : OptionCurrencyPairs.instance().getAll()) {
			String pair = row.key();
			if (pair.length() == 6 && (ccy == null || pair.contains(ccy)))
				LiveRateBlenderCache.getInstance()
						.getLiveRate(Instrument.getSpotInstrument(CCYPair.valueOf(pair.substring(0, 3), pair.substring(3))), true);
		}
	}

	/** Removes the providers that the user may not trade options with (OptionUsersProviders, user:provider). */
	public static void checkPermit(Set<String> providers, String user) {
		providers.removeIf(provider -> OptionUsersProviders.instance().get(user + ":" + provider) == null);
	}
}
