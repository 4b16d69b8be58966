/*
 * Tests CurrencyPairResolver on ZipLineNode trees built by hand, with the currency pairs taken
 * from published reference data. Each trade node may hold a currencyPairIdentifier child, which
 * wraps a currency or currencyPair node whose token children spell the identifier. Processing the
 * root with the shared context either tags the root and each identifier with a CURRENCY_PAIR
 * attribute and returns SUCCESS, or returns ERROR and leaves the root untagged.
 */
package com.mibevo.core.options.zipline.processor;

import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.zipline.ZipLineNode;
import com.mibevo.core.options.zipline.ZipLineParseContext;
import com.mibevo.core.options.zipline.ZipLineRule;
import com.mibevo.core.options.zipline.ZipLineToken;
import com.mibevo.core.options.zipline.ZipLineTreeProcessor.ProcessingResult;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.mibevo.core.options.zipline.ZipLineRule.*;
import static com.mibevo.core.options.zipline.ZipLineToken.AttributeName.CURRENCY_PAIR;
import static org.junit.jupiter.api.Assertions.*;

/** The currency pair of a ZipLine's trades, against the reference data's pairs. */
class CurrencyPairResolverTest {

	private static final CurrencyPairResolver resolver = new CurrencyPairResolver();
	/**
	 * The tests below treat this context as giving EURUSD as the default pair and USD as the
	 * default currency.
	 */
	private static final ZipLineParseContext context = new ZipLineParseContext("EUR", "USD", "USD");

	@BeforeAll
	static void pairs() {
		// Each record must publish to a non-null result, so a rejected record fails setup rather
		// than the tests.
		for (String text : new String[] { "21066 5900=EURUSD", "21066 5900=GBPUSD" })
			assertNotNull(TestRefData.publish(text), text);
	}

	/**
	 * The root is built with a null rule; children are added in argument order.
	 */
	private static ZipLineNode node(ZipLineRule rule, ZipLineNode... children) {
		ZipLineNode node = new ZipLineNode(rule);
		for (ZipLineNode child : children)
			node.addChild(child);
		return node;
	}

	/** A trade identified as a currency or pair typed as the tokens, or with no identifier. */
	private static ZipLineNode trade(ZipLineRule rule, ZipLineRule identifierType, String... tokens) {
		if (identifierType == null)
			return node(rule);
		ZipLineNode identifier = node(identifierType);
		for (String token : tokens)
			identifier.addChild(new ZipLineToken(token));
		return node(rule, node(currencyPairIdentifier, identifier));
	}

	/**
	 * Gives null when the attribute was never set, and otherwise the pair's name, such as
	 * "EURUSD".
	 */
	private static String pairOf(ZipLineNode node) {
		Object pair = node.getAttributeValue(CURRENCY_PAIR);
		return pair == null ? null : ((CurrencyPair) pair).getName();
	}

	@Test
	void aSingleTradeTagsTheTreeAndItsIdentifier() {
		ZipLineNode trade = trade(initialTrade, currencyPair, "EUR", "/", "USD");
		ZipLineNode tree = node(null, node(singleTrade, trade));
		assertEquals(ProcessingResult.SUCCESS, resolver.process(context, tree));
		assertEquals("EURUSD", pairOf(tree));
		// The pair is written on the identifier as well as on the root.
		assertEquals("EURUSD", pairOf(trade.getFirstChildOfType(currencyPairIdentifier)));
	}

	@Test
	void twoTradesMustShareOnePair() {
		ZipLineNode subsequent = trade(subsequentTrade, null);
		ZipLineNode tree = node(null, node(twoTrade, trade(initialTrade, currencyPair, "EURUSD"), subsequent));
		assertEquals(ProcessingResult.SUCCESS, resolver.process(context, tree));
		assertEquals("EURUSD", pairOf(tree));
		// The subsequent trade had no identifier, so the resolver added one and tagged it with the
		// pair.
		assertEquals("EURUSD", pairOf(subsequent.getFirstChildOfType(currencyPairIdentifier)), "the default pair, on an added identifier");

		// Here the initial trade names GBPUSD and the subsequent one names nothing; the resolver
		// reports ERROR and tags nothing.
		tree = node(null, node(twoTrade, trade(initialTrade, currencyPair, "GBP/USD"), trade(subsequentTrade, null)));
		assertEquals(ProcessingResult.ERROR, resolver.process(context, tree));
		assertNull(pairOf(tree));
	}

	@Test
	void aLoneCurrencyIsCompletedFromTheContext() {
		// Lowercase input is accepted. GBP is not in the default pair, so it is joined with the
		// default currency USD to give GBPUSD.
		ZipLineNode tree = node(null, node(singleTrade, trade(initialTrade, currency, "gbp")));
		assertEquals(ProcessingResult.SUCCESS, resolver.process(context, tree));
		assertEquals("GBPUSD", pairOf(tree), "outside the default pair: with the default currency");

		// USD is in the default pair, so it is joined with EUR, and the result keeps market order,
		// EURUSD rather than USDEUR.
		tree = node(null, node(singleTrade, trade(initialTrade, currency, "usd")));
		assertEquals(ProcessingResult.SUCCESS, resolver.process(context, tree));
		assertEquals("EURUSD", pairOf(tree), "in the default pair: with the other one, in market order");
	}

	@Test
	void nothingThatResolvesIsAnError() {
		// Tokens that match no currency give ERROR.
		ZipLineNode tree = node(null, node(singleTrade, trade(initialTrade, currency, "lhr")));
		assertEquals(ProcessingResult.ERROR, resolver.process(context, tree));
		assertNull(pairOf(tree));
		// A root with no children gives ERROR as well.
		assertEquals(ProcessingResult.ERROR, resolver.process(context, node(null)));
	}
}
