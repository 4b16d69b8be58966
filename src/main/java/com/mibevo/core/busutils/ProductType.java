package com.mibevo.core.busutils;

/**
 * Cash (not option) FX products, as cash routing rules name them.
 */
public enum ProductType {
	SPOT,
	OUTRIGHT,
	SWAP
}
