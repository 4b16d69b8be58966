/*
 * Decodes message 21016 into interface rows, stores them through the base's process under
 * provider:interfaceId, and encodes them back with the same tags. getByProviderAndInterfaceId
 * builds that same key, so its lookups match the stored rows. A single shared instance holds the
 * table; the first call to instance() creates it.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * The cash interfaces of providers, keyed provider:interfaceId; message 21016.
 */
public class ProviderInterfaces extends GenericRefDataBase<ProviderInterfaces.ProviderInterfaceObj> {

	private static ProviderInterfaces instanceobj;

	private ProviderInterfaces() {
		super("ProviderInterfaces");
	}

	public static ProviderInterfaces instance() {
		if (instanceobj == null)
			instanceobj = new ProviderInterfaces();
		return instanceobj;
	}

	public ProviderInterfaceObj getByProviderAndInterfaceId(String provider, int interfaceId) {
		// The key is built as key() builds it, e.g. provider A and interface 7 give "A:7".
		return get(generateCompositeKey(provider, Integer.toString(interfaceId)));
	}

	@Override
	public ProviderInterfaceObj decodeMessage(MessageParser parser) {
		// A null parser or any other message type returns null and leaves the table untouched.
		if (parser == null || parser.getMsgType() != 21016)
			return null;
		ProviderInterfaceObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				// A flag of N marks the row inactive, so process removes the stored row of that
				// key instead of storing this one.
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5730:
				obj.provider = intern(parser.valueAsString());
				break;
			case 5731:
				obj.interfaceId = decodeInt(parser);
				break;
			case 5732:
				obj.name = intern(parser.valueAsString());
				break;
			case 5733:
				obj.isManual = decodeYesNo(parser);
				break;
			case 5734:
				obj.isMtfMember = decodeYesNo(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		// The row is returned only when process stored or removed it. The result is null when the
		// table ignores data or no provider tag arrived, since key() is then null.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		ProviderInterfaceObj obj = (ProviderInterfaceObj) refobj;
		builder.clear((short) 21016);
		builder.put((short) 5730, obj.provider);
		builder.put((short) 5731, obj.interfaceId);
		builder.put((short) 5732, obj.name);
		// The primitive boolean autoboxes to a non-null value, so Y or N is always written here.
		encodeOptionalYesNo((short) 5733, obj.isManual, builder);
		encodeOptionalYesNo((short) 5734, obj.isMtfMember, builder);
		return true;
	}

	@Override
	public ProviderInterfaceObj createObject() {
		return new ProviderInterfaceObj();
	}

	@Override
	protected Class<ProviderInterfaceObj> getStoredClass() {
		return ProviderInterfaceObj.class;
	}

	public static class ProviderInterfaceObj extends RefDataObj {
		private String provider;
		private int interfaceId;
		private String name;
		private boolean isManual;
		private boolean isMtfMember;

		@Override
		public String key() {
			// When no provider was decoded the key is null and process rejects the row;
			// interfaceId defaults to 0 when absent.
			return provider == null ? null : generateCompositeKey(provider, Integer.toString(interfaceId));
		}

		public String getProvider() {
			return provider;
		}

		public int getInterfaceId() {
			return interfaceId;
		}

		public String getName() {
			return name;
		}

		public boolean isManual() {
			return isManual;
		}

		public boolean isMtfMember() {
			return isMtfMember;
		}
	}
}
