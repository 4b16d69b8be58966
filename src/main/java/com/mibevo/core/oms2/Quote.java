/*
 * Holds three prices as a plain mutable bean, and nothing ties them together, so setting the spot
 * rate or forward points leaves the all-in rate as it was.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.util.FXAPrice;

/**
 * An indicative quote: spot rate, forward points and all-in rate.
 */
public class Quote {

	/**
	 * Each field is null until set and keeps the very object the setter received, not a copy.
	 */
	private FXAPrice spotRate;
	private FXAPrice fwdPoints;
	private FXAPrice allInRate;

	public FXAPrice getSpotRate() {
		return spotRate;
	}

	public void setSpotRate(FXAPrice spotRate) {
		this.spotRate = spotRate;
	}

	public FXAPrice getFwdPoints() {
		return fwdPoints;
	}

	public void setFwdPoints(FXAPrice fwdPoints) {
		this.fwdPoints = fwdPoints;
	}

	public FXAPrice getAllInRate() {
		return allInRate;
	}

	public void setAllInRate(FXAPrice allInRate) {
		this.allInRate = allInRate;
	}


}
