package com.mibevo.core.options;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bilateral requests that are open, by request id: a routed order is added, and leaves when
 * its client is told it is done or when it is removed by hand.
 */
public class BilateralOptionOrderCache {

	private static final BilateralOptionOrderCache instance = new BilateralOptionOrderCache();

	private final Map<Long, OptionOrder> orders = new ConcurrentHashMap<>();

	public static BilateralOptionOrderCache getInstance() {
		return instance;
	}

	public void addElement(OptionOrder order) {
		orders.put(order.getMibevoRequestId(), order);
	}

	public void removeElement(OptionOrder order) {
		removeElement(order.getMibevoRequestId());
	}

	public void removeElement(long mibevoRequestId) {
		orders.remove(mibevoRequestId);
	}
}
