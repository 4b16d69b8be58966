/*
 * Stores provider rows keyed by name, decoded from message 21010 as a name and a numeric provider
 * id, and encoded back with the same two tags. One shared instance holds the table; the first
 * instance() call creates it.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Liquidity providers, keyed by name; message 21010.
 */
public class Providers extends GenericRefDataBase<Providers.ProviderObj> {

	private static Providers instanceobj;

	private Providers() {
		super("Providers");
	}

	public static Providers instance() {
		if (instanceobj == null)
			instanceobj = new Providers();
		return instanceobj;
	}

	@Override
	public ProviderObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21010)
			return null;
		ProviderObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5700:
				obj.name = intern(parser.valueAsString());
				break;
			case 5701:
				// decodeLong gives 0 for text it cannot parse as a number, so such a provider is
				// stored with id 0.
				obj.providerId = decodeLong(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		// A row with no name has a null key and is rejected. An inactive row removes the provider
		// of that name.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		ProviderObj obj = (ProviderObj) refobj;
		builder.clear((short) 21010);
		builder.put((short) 5700, obj.name);
		builder.put((short) 5701, obj.providerId);
		return true;
	}

	@Override
	public ProviderObj createObject() {
		return new ProviderObj();
	}

	@Override
	protected Class<ProviderObj> getStoredClass() {
		return ProviderObj.class;
	}

	public static class ProviderObj extends RefDataObj {
		private String name;
		private long providerId;

		@Override
		public String key() {
			// The name is the key, so a second active row with the same name replaces the first.
			return name;
		}

		public String getName() {
			return name;
		}

		public long getProviderId() {
			return providerId;
		}
	}
}
