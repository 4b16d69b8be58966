package com.mibevo.core.busutils;

/**
 * What an order's makers name: providers, participants, provider interfaces or dealing codes.
 */
public enum MakerEntityType {
	PROVIDER,
	PARTICIPANT,
	PROVIDER_INTERFACE,
	DEALING_CODE
}
