/*
 * Resolves the currency pair of a parsed zip-line tree and stores it as an attribute on the root
 * and on each trade's currency-pair identifier node. process picks the single-trade or two-trade
 * child and resolves each trade from the first child of its identifier node. That child is a lone
 * currency, a pair string or absent. For two trades both pairs must match. Lookups go through a
 * currency pair service that tries both currency orders, and a null result makes process return
 * ERROR.
 */
package com.mibevo.core.options.zipline.processor;

import com.mibevo.core.options.Currency;
import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.RefDataCurrencyPairService;
import com.mibevo.core.options.zipline.ZipLineNode;
import com.mibevo.core.options.zipline.ZipLineParseContext;
import com.mibevo.core.options.zipline.ZipLineRule;
import com.mibevo.core.options.zipline.ZipLineToken;
import com.mibevo.core.options.zipline.ZipLineTreeProcessor;
import com.mibevo.core.util.Objects;
import com.mibevo.core.util.Strings;

public class CurrencyPairResolver implements ZipLineTreeProcessor {

	/**
	 * Used by every lookup; the no-argument constructor passes null, which selects the
	 * reference-data service built to return only valid pairs.
	 */
	private CurrencyPairService currencyPairService;

	public CurrencyPairResolver() {
		this(null);
	}

	public CurrencyPairResolver(CurrencyPairService currencyPairService) {
		if (currencyPairService == null) {
			boolean onlyReturnValidPairs = true;
			this.currencyPairService = RefDataCurrencyPairService.createCurrencyPairService(onlyReturnValidPairs);
		} else {
			this.currencyPairService = currencyPairService;
		}
	}

	@Override
	public ProcessingResult process(ZipLineParseContext context, ZipLineNode tree) {
		// tag the identifierType nodes with the appropriate currency pair
		if (tree == null)
			return ProcessingResult.SUCCESS;

		CurrencyPair currencyPair = null;
		// If both kinds of child exist the single trade wins; if neither exists the pair stays
		// null and the method reports ERROR.
		ZipLineNode singleTrade = tree.getFirstChildOfType(ZipLineRule.singleTrade);
		ZipLineNode twoTrade = tree.getFirstChildOfType(ZipLineRule.twoTrade);
		if (singleTrade != null) {
			currencyPair = getSingleTradeCurrencyPair(context, singleTrade);
		} else if (twoTrade != null) {
			currencyPair = getTwoTradeCurrencyPair(context, twoTrade);
		}

		// Null covers a failed lookup, a missing trade node and two trades whose pairs differ.
		if (currencyPair == null)
			return ProcessingResult.ERROR;

		tree.setAttributeValue(ZipLineToken.AttributeName.CURRENCY_PAIR, currencyPair);
		return ProcessingResult.SUCCESS;
	}

	private CurrencyPair getSingleTradeCurrencyPair(ZipLineParseContext context, ZipLineNode singleTrade) {
		ZipLineNode trade = singleTrade.getFirstChildOfType(ZipLineRule.initialTrade);
		return resolveCurrencyPairForTrade(context, trade);
	}

	/**
	 * Returns null if the trades don't have the same currency pair - the null then triggers an error in the
	 * parser.
	 */
	private CurrencyPair getTwoTradeCurrencyPair(ZipLineParseContext context, ZipLineNode twoTrade) {

		// Each trade is resolved, and its identifier tagged, before the comparison, so the
		// identifier attributes are set even when the pairs then disagree.
		CurrencyPair initialCurrencyPair = resolveCurrencyPairForTrade(context,
				twoTrade.getFirstChildOfType(ZipLineRule.initialTrade));
		CurrencyPair subsequentCurrencyPair = resolveCurrencyPairForTrade(context,
				twoTrade.getFirstChildOfType(ZipLineRule.subsequentTrade));

		// Two null pairs count as equal here, but the null initial pair is still returned, so the
		// caller fails anyway.
		if (!currencyPairsAreEqual(initialCurrencyPair, subsequentCurrencyPair))
			return null;

		return initialCurrencyPair;
	}

	private CurrencyPair resolveCurrencyPairForTrade(ZipLineParseContext context, ZipLineNode trade) {
		if (trade == null)
			return null;

		// Creating the identifier node when it is missing guarantees a node to tag below, since
		// the trade itself is non-null here.
		boolean addDefaultNode = true;
		ZipLineNode currencyPairIdentifier = getCurrencyPairIdentifier(trade, addDefaultNode);
		ZipLineNode identifierType = getIdentifierType(currencyPairIdentifier);

		CurrencyPair currencyPair;
		// A newly added identifier node has no children, so a trade with no identifier falls back
		// to the context's default pair.
		if (identifierType == null) {
			currencyPair = getDefaultCurrencyPair(context);
		} else if (identifierType.isType(ZipLineRule.currency)) {
			String ccy = identifierType.concatChildren();
			currencyPair = getCurrencyPair(context, ccy);
		} else if (identifierType.isType(ZipLineRule.currencyPair)) {
			String value = identifierType.concatChildren();
			// For "EURUSD" this gives "EUR" and "USD"; for "EUR/USD" the start index is 4, so the
			// middle character is skipped.
			int ccy2StartIndex = value.length() - 3; // start of the last three characters

			String ccy1 = value.substring(0, 3);
			String ccy2 = value.substring(ccy2StartIndex);
			currencyPair = getCurrencyPair(context, ccy1, ccy2);
		} else {
			// any other identifier type falls back to the default currency pair
			currencyPair = getDefaultCurrencyPair(context);
		}

		if (currencyPair != null) {
			currencyPairIdentifier.setAttributeValue(ZipLineToken.AttributeName.CURRENCY_PAIR, currencyPair);
		}

		return currencyPair;
	}

	/**
	 * Returns the currency pair node - or create one if does not exist
	 */
	private ZipLineNode getCurrencyPairIdentifier(ZipLineNode trade, boolean addDefaultNode) {
		ZipLineNode currencyPairIdentifier = trade.getFirstChildOfType(ZipLineRule.currencyPairIdentifier);
		if (currencyPairIdentifier == null && addDefaultNode) {
			currencyPairIdentifier = new ZipLineNode(ZipLineRule.currencyPairIdentifier);
			trade.addChild(currencyPairIdentifier);
		}
		return currencyPairIdentifier;
	}

	private ZipLineNode getIdentifierType(ZipLineNode currencyPairIdentifier) {
		if ((currencyPairIdentifier == null) || (currencyPairIdentifier.getChildCount() < 1))
			return null;
		return currencyPairIdentifier.getChild(0);
	}

	private CurrencyPair getCurrencyPair(ZipLineParseContext context, String ccy) {
		boolean normalizePair = true;

		String ccy2;
		// With defaults EUR and USD, "eur" pairs with USD, "usd" pairs with EUR, and any other
		// currency pairs with getDefaultCcy(); matching ignores case.
		if (!context.getDefaultCcy1().equalsIgnoreCase(ccy) && !context.getDefaultCcy2().equalsIgnoreCase(ccy)) {
			ccy2 = context.getDefaultCcy();
		} else if (context.getDefaultCcy1().equalsIgnoreCase(ccy)) {
			ccy2 = context.getDefaultCcy2();
		} else {
			ccy2 = context.getDefaultCcy1();
		}

		return getCurrencyPair(ccy, ccy2, normalizePair);
	}

	/**
	 * Explicit pairs keep the order typed, so no normalization is requested.
	 */
	private CurrencyPair getCurrencyPair(ZipLineParseContext context, String ccy1, String ccy2) {
		boolean normalizePair = false;
		return getCurrencyPair(ccy1, ccy2, normalizePair);
	}

	private CurrencyPair getDefaultCurrencyPair(ZipLineParseContext context) {
		boolean normalizePair = false;
		return getCurrencyPair(context.getDefaultCcy1(), context.getDefaultCcy2(), normalizePair);
	}

	/**
	 * Returns null instead of throwing for empty input or when both codes match after
	 * upper-casing, as in "usd" and "USD".
	 */
	private CurrencyPair getCurrencyPair(String ccy1, String ccy2, boolean normalizePair) {
		CurrencyPair currencyPair = null;

		// don't fail - no currency pair is better than an exception trying to find it
		if (Strings.isNullOrEmpty(ccy1) || Strings.isNullOrEmpty(ccy2))
			return currencyPair;

		String normalizedCcy1 = ccy1.toUpperCase();
		String normalizedCcy2 = ccy2.toUpperCase();

		// Return null for invalid currency pairs (e.g. in case of single ccy input like "lhr")
		if (normalizedCcy1.equals(normalizedCcy2))
			return currencyPair;

		// The service is asked for the given order first and the reverse order only when that
		// returns null.
		currencyPair = currencyPairService.getCurrencyPair(normalizedCcy1, normalizedCcy2);
		if (currencyPair == null) {
			currencyPair = currencyPairService.getCurrencyPair(normalizedCcy2, normalizedCcy1);
		}

		// Example: input USD and EUR found as a non-normalized USD/EUR pair triggers a lookup of
		// EUR/USD, which replaces it if the service returns one.
		if (normalizePair) {
			if (currencyPair != null && !currencyPair.isNormalized()) {
				CurrencyPair inverted = currencyPairService.getCurrencyPair(normalizedCcy2, normalizedCcy1);
				if (inverted != null) {
					currencyPair = inverted;
				}
			} // end if c.p. is not normalized
		} // end if we should normalize the c.p.
		return currencyPair;
	}

	/**
	 * Order matters: EUR/USD and USD/EUR are unequal because ccy1 is compared with ccy1 and ccy2
	 * with ccy2.
	 */
	private static boolean currencyPairsAreEqual(CurrencyPair first, CurrencyPair second) {
		if (first == null && second == null)
			return true;

		if (first == null || second == null)
			return false;

		return currenciesAreEqual(first.getCcy1(), second.getCcy1())
				&& currenciesAreEqual(first.getCcy2(), second.getCcy2());
	}

	private static boolean currenciesAreEqual(Currency first, Currency second) {
		if (first == null && second == null)
			return true;

		if (first == null || second == null)
			return false;

		// Currencies are matched by name alone, not by object identity.
		return Objects.equals(first.getName(), second.getName());
	}

}
