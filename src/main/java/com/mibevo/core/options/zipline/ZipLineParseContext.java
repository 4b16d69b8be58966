package com.mibevo.core.options.zipline;

/**
 * What a ZipLine is read against: the default currency pair, and the currency that completes a
 * lone currency outside it.
 */
public class ZipLineParseContext {

	private final String defaultCcy1;
	private final String defaultCcy2;
	private final String defaultCcy;

	public ZipLineParseContext(String defaultCcy1, String defaultCcy2, String defaultCcy) {
		this.defaultCcy1 = defaultCcy1;
		this.defaultCcy2 = defaultCcy2;
		this.defaultCcy = defaultCcy;
	}

	public String getDefaultCcy1() {
		return defaultCcy1;
	}

	public String getDefaultCcy2() {
		return defaultCcy2;
	}

	public String getDefaultCcy() {
		return defaultCcy;
	}
}
