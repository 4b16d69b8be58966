package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.oms2.util.BaseOrderUtils;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

/**
 * Gives an order without a unique swap identifier one: the SEF namespace for an order on a SEF,
 * else the non-SEF one, then its request id. One instance serves the application, so the
 * namespaces loaded once apply to every later order.
 */
public class OptionUSIModifier implements OptionOrderModifier {

	private static final OptionUSIModifier instance = new OptionUSIModifier();

	private String sefNamespace;
	private String nonSefNamespace;

	public static OptionUSIModifier getInstance() {
		return instance;
	}

	public void setSefNamespace(String sefNamespace) {
		this.sefNamespace = sefNamespace;
	}

	public void setNonSefNamespace(String nonSefNamespace) {
		this.nonSefNamespace = nonSefNamespace;
	}

	@Override
	public boolean apply(OptionOrder order) {
		if (order.getUSI() != null || order.getMibevoRequestId() == 0)
			return false;
		String namespace = order.getSefVenue() != null && order.getSefVenue().isSEF() ? sefNamespace : nonSefNamespace;
		order.setUSI(BaseOrderUtils.createUSI(order.getMibevoRequestId(), namespace, 0));
		return order.getUSI() != null;
	}
}
