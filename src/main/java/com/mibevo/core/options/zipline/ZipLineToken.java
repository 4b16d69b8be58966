package com.mibevo.core.options.zipline;

/**
 * A leaf of a parsed ZipLine: the text of one token.
 */
public class ZipLineToken extends ZipLineNode {

	/** What the tree processors record on a node. */
	public enum AttributeName {
		CURRENCY_PAIR
	}

	private final String text;

	public ZipLineToken(String text) {
		super(null);
		this.text = text;
	}

	@Override
	String getText() {
		return text;
	}
}
