package com.mibevo.core.oms2.pta;

import com.mibevo.core.oms2.types.DealType;
import com.mibevo.core.options.OptionOrder;

/**
 * The PTA order of an option deal: the option order, which is changed as it goes on (a CAR flag,
 * the provider's mnemonics), and the original order, as the deal was read.
 */
public class PTAOptionOrder extends PTAOrder {

	private final OptionOrder order;
	private final OptionOrder originalOrder;

	public PTAOptionOrder(long gtmsId, String provider, String senderId, String destination, OptionOrder order,
			OptionOrder originalOrder) {
		super(gtmsId, DealType.OPTION, provider, senderId, destination);
		this.order = order;
		this.originalOrder = originalOrder;
	}

	public OptionOrder getOrder() {
		return order;
	}

	public OptionOrder getOriginalOrder() {
		return originalOrder;
	}

	/** Marks the order as a CAR order, as its IsCar() shows. */
	public void setIsCar(boolean isCar) {
		order.setIsCar(isCar);
	}
}
