package com.mibevo.core.busutils;

/**
 * The two sides of a trade: the maker quotes, the taker asks.
 */
public enum MakerTaker {
	MAKER,
	TAKER
}
