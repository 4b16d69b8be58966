package com.mibevo.core.options.event;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.negotiation.RefDataHelper;

/**
 * What happened to a persisted option order, as the post-trade OMS (POMS) codes it.
 */
public enum OptionEventType {
	REQUEST(POMSEvent.RFQ),
	QUOTE(POMSEvent.QUOTE),
	EXECUTION(POMSEvent.TRADE),
	CANCEL(POMSEvent.CANCEL);

	private final POMSEvent pomsEvent;

	OptionEventType(POMSEvent pomsEvent) {
		this.pomsEvent = pomsEvent;
	}

	public POMSEvent getPOMSEvent() {
		return pomsEvent;
	}

	/**
	 * Hands the visitor one descriptor of this event per destination (a provider name), or one
	 * of no provider when there are none. False, visiting nothing, when the order is not
	 * persisted (persistent order id 0).
	 */
	public boolean processDescriptors(OptionOrder order, String[] destinations, OptionEventDescriptorVisitor visitor) {
		if (order.getPersistentOrderId() == 0)
			return false;
		String[] providers = destinations == null || destinations.length == 0 ? new String[] { null } : destinations;
		BasicOptionEventDescriptor descriptor = new BasicOptionEventDescriptor();
		for (int i = 0; i < providers.length; i++) {
			descriptor.set(this, order.getPersistentOrderId(), RefDataHelper.lookupProviderIdByName(providers[i]),
					providers[i] == null ? null : i + 1, order.getOrderSide(), order.getVenue());
			visitor.visit(descriptor);
		}
		return true;
	}

	/** The POMS event codes. */
	public enum POMSEvent {
		RFQ(1),
		QUOTE(2),
		TRADE(3),
		CANCEL(4);

		private final int code;

		POMSEvent(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
