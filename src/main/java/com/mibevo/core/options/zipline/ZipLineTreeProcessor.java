package com.mibevo.core.options.zipline;

/**
 * A pass over a parsed ZipLine that records what it works out on the tree's nodes.
 */
public interface ZipLineTreeProcessor {

	enum ProcessingResult {
		SUCCESS, ERROR
	}

	ProcessingResult process(ZipLineParseContext context, ZipLineNode tree);
}
