/*
 * Maps message 21032 to per-customer timeout rows keyed by customer name and encodes them back.
 * Storage and lookup are left to GenericRefDataBase, and a single instance is created on first
 * use.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * How long each customer's option RFQs live, in seconds, keyed by customer; message 21032.
 */
public class OptionRFQTimeouts extends GenericRefDataBase<OptionRFQTimeouts.OptionRFQTimeoutObj> {

	private static OptionRFQTimeouts instanceobj;

	private OptionRFQTimeouts() {
		super("OptionRFQTimeouts");
	}

	public static OptionRFQTimeouts instance() {
		if (instanceobj == null)
			instanceobj = new OptionRFQTimeouts();
		return instanceobj;
	}

	/**
	 * Returns null for a null parser or another message type. It reads the customer and the
	 * timeout, skips other tags, and returns the row only when process accepts it.
	 */
	@Override
	public OptionRFQTimeoutObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21032)
			return null;
		OptionRFQTimeoutObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5760:
				obj.customer = intern(parser.valueAsString());
				break;
			case 5761:
				obj.timeout = decodeInt(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		OptionRFQTimeoutObj obj = (OptionRFQTimeoutObj) refobj;
		builder.clear((short) 21032);
		builder.put((short) 5760, obj.customer);
		builder.put((short) 5761, obj.timeout);
		return true;
	}

	@Override
	public OptionRFQTimeoutObj createObject() {
		return new OptionRFQTimeoutObj();
	}

	@Override
	protected Class<OptionRFQTimeoutObj> getStoredClass() {
		return OptionRFQTimeoutObj.class;
	}

	public static class OptionRFQTimeoutObj extends RefDataObj {
		private String customer;
		/**
		 * Seconds, per the class comment. It is 0 when tag 5761 is absent, and encodeMessage
		 * writes it as it is.
		 */
		private int timeout;

		/**
		 * Keyed by customer, so a row without tag 5760 has a null key.
		 */
		@Override
		public String key() {
			return customer;
		}

		public String getCustomer() {
			return customer;
		}

		public int getTimeout() {
			return timeout;
		}
	}
}
