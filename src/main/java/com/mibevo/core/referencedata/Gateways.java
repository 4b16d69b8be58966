/*
 * Holds the order gateways by destination, each with the provider name and provider user id used
 * there. decodeMessage reads a message of type 21072 into a Gateway, kept when process accepts it,
 * and encodeMessage writes the three fields back under tags 5810 to 5812. instance() builds the
 * single store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * The order gateways, keyed by destination; message 21072.
 */
public class Gateways extends GenericRefDataBase<Gateways.Gateway> {

	/**
	 * Set on the first call to instance() and returned on every later call.
	 */
	private static Gateways instanceobj;

	private Gateways() {
		super("Gateways");
	}

	public static Gateways instance() {
		if (instanceobj == null)
			instanceobj = new Gateways();
		return instanceobj;
	}

	@Override
	public Gateway decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21072)
			return null;
		// A fresh Gateway is made for each message, so any field whose tag is absent stays null.
		Gateway obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5810:
				obj.destination = intern(parser.valueAsString());
				break;
			case 5811:
				obj.providerName = intern(parser.valueAsString());
				break;
			case 5812:
				obj.providerUserId = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		// Returned only when process(obj) is true, otherwise null.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		Gateway obj = (Gateway) refobj;
		builder.clear((short) 21072);
		builder.put((short) 5810, obj.destination);
		builder.put((short) 5811, obj.providerName);
		builder.put((short) 5812, obj.providerUserId);
		return true;
	}

	@Override
	public Gateway createObject() {
		return new Gateway();
	}

	@Override
	protected Class<Gateway> getStoredClass() {
		return Gateway.class;
	}

	public static class Gateway extends RefDataObj {
		private String destination;
		private String providerName;
		private String providerUserId;

		@Override
		public String key() {
			// The destination is the key, so a row without tag 5810 has a null key.
			return destination;
		}

		public String getDestination() {
			return destination;
		}

		public String getProviderName() {
			return providerName;
		}

		public String getProviderUserId() {
			return providerUserId;
		}
	}
}
