/*
 * Holds one serializer's or deserializer's enabled tag resolutions, none until enabled, and the
 * format of leg prices, PERCENT until set. Writers query it on each message, but QuoteDeserializer
 * reads it once until clearMessageProcessor, so a change reaches that reader only after that call.
 */
package com.mibevo.core.options.fix.tag;

import com.mibevo.core.options.OptionPriceCalculationFormat;

import java.util.EnumSet;
import java.util.Set;

/**
 * Which tag resolutions a serializer or deserializer applies, and the price format of its leg
 * prices (PERCENT until set).
 */
public abstract class TagResolutionConfiguration {

	/**
	 * In an EnumSet, enabling a resolution twice or disabling an absent one changes nothing.
	 */
	private final Set<TagResolutionType> enabled = EnumSet.noneOf(TagResolutionType.class);
	private OptionPriceCalculationFormat defaultPriceFmt = OptionPriceCalculationFormat.PERCENT;

	public void disableAllTagResolutions() {
		enabled.clear();
	}

	public void enableTagResolution(TagResolutionType type) {
		enabled.add(type);
	}

	public void disableTagResolution(TagResolutionType type) {
		enabled.remove(type);
	}

	public boolean isTagResolutionEnabled(TagResolutionType type) {
		return enabled.contains(type);
	}

	public OptionPriceCalculationFormat getDefaultPriceFmt() {
		return defaultPriceFmt;
	}

	public void setDefaultPriceFmt(OptionPriceCalculationFormat defaultPriceFmt) {
		this.defaultPriceFmt = defaultPriceFmt;
	}
}
