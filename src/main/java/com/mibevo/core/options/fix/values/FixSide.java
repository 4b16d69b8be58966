package com.mibevo.core.options.fix.values;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderUtils;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;

/**
 * FIX Side (54, and LegSide 624) as the requestor sees it: BUY is the taker buying, the ASK.
 */
public enum FixSide {
	BUY((byte) '1', PriceSide.ASK),
	SELL((byte) '2', PriceSide.BID);

	private final byte value;
	private final PriceSide priceSide;

	FixSide(byte value, PriceSide priceSide) {
		this.value = value;
		this.priceSide = priceSide;
	}

	public byte getValue() {
		return value;
	}

	public PriceSide getPriceSide() {
		return priceSide;
	}

	/** null for a null side */
	public static FixSide fromPriceSide(PriceSide side) {
		return side == null ? null : side == PriceSide.ASK ? BUY : SELL;
	}

	/** null for an unknown value */
	public static FixSide fromValue(byte value) {
		for (FixSide s : values())
			if (s.value == value)
				return s;
		return null;
	}

	/**
	 * The side the order is dealt on: its first leg's. defaultValue when the order has no leg or
	 * its first leg no side, as a two-way request.
	 */
	public static PriceSide getPriceSideOfOrder(OptionOrder order, PriceSide defaultValue) {
		OptionTrade first = OptionOrderUtils.getFirstTrade(order);
		return first == null || first.getSide() == null ? defaultValue : first.getSide();
	}

	/** The side a leg is priced on when the order is priced on priceSideOfOrder: the leg's own, if it has one. */
	public static PriceSide getPriceSideOfLeg(PriceSide priceSideOfOrder, OptionTrade leg) {
		return leg.getSide() == null ? priceSideOfOrder : leg.getSide();
	}
}
