/*
 * Maps message 21014 to OptionProviderInterfaceObj rows keyed by interface name and back, and adds
 * a lookup of all rows belonging to one provider id. GenericRefDataBase holds the rows, and the
 * single instance is created on first use.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The interfaces (APIs, manual desks) through which option providers quote, keyed by name; message
 * 21014.
 */
public class OptionProviderInterfaces extends GenericRefDataBase<OptionProviderInterfaces.OptionProviderInterfaceObj> {

	private static OptionProviderInterfaces instanceobj;

	private OptionProviderInterfaces() {
		super("OptionProviderInterfaces");
	}

	public static OptionProviderInterfaces instance() {
		if (instanceobj == null)
			instanceobj = new OptionProviderInterfaces();
		return instanceobj;
	}

	/** The provider's interfaces, or null when it has none. */
	public Collection<OptionProviderInterfaceObj> getByProviderId(long providerId) {
		// Scans every stored row in getAll order and compares provider ids as primitive longs. An
		// empty result is turned into null, so callers must check for null rather than for
		// emptiness. Example: rows with provider ids 3, 5 and 3 queried for 3 give a list of the
		// two matching rows.
		Collection<OptionProviderInterfaceObj> found = new ArrayList<>();
		for (RefDataObj row : getAll())
			if (((OptionProviderInterfaceObj) row).providerId == providerId)
				found.add((OptionProviderInterfaceObj) row);
		return found.isEmpty() ? null : found;
	}

	/**
	 * Returns null for a null parser or a message type other than 21014. Tags 5723 and 5724 go
	 * through decodeYesNo into booleans, unknown tags are skipped, and the filled object is
	 * returned only if process accepts it.
	 */
	@Override
	public OptionProviderInterfaceObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21014)
			return null;
		OptionProviderInterfaceObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5720:
				obj.name = intern(parser.valueAsString());
				break;
			case 5721:
				obj.providerId = decodeLong(parser);
				break;
			case 5722:
				obj.interfaceId = decodeInt(parser);
				break;
			case 5723:
				obj.isDefault = decodeYesNo(parser);
				break;
			case 5724:
				obj.isManual = decodeYesNo(parser);
				break;
			case 5725:
				obj.pomsInterfaceId = intern(parser.valueAsString());
				break;
			case 5726:
				obj.defaultTrader = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		OptionProviderInterfaceObj obj = (OptionProviderInterfaceObj) refobj;
		builder.clear((short) 21014);
		builder.put((short) 5720, obj.name);
		builder.put((short) 5721, obj.providerId);
		builder.put((short) 5722, obj.interfaceId);
		// The two flags go through encodeOptionalYesNo rather than put, unlike every other field
		// here.
		encodeOptionalYesNo((short) 5723, obj.isDefault, builder);
		encodeOptionalYesNo((short) 5724, obj.isManual, builder);
		builder.put((short) 5725, obj.pomsInterfaceId);
		builder.put((short) 5726, obj.defaultTrader);
		return true;
	}

	@Override
	public OptionProviderInterfaceObj createObject() {
		return new OptionProviderInterfaceObj();
	}

	@Override
	protected Class<OptionProviderInterfaceObj> getStoredClass() {
		return OptionProviderInterfaceObj.class;
	}

	public static class OptionProviderInterfaceObj extends RefDataObj {
		private String name;
		/**
		 * Matched by getByProviderId; it stays 0 when tag 5721 is absent.
		 */
		private long providerId;
		private int interfaceId;
		private boolean isDefault;
		private boolean isManual;
		private String pomsInterfaceId;
		private String defaultTrader;

		/**
		 * Keyed by name, so two rows with the same name produce the same key.
		 */
		@Override
		public String key() {
			return name;
		}

		public String getName() {
			return name;
		}

		public long getProviderId() {
			return providerId;
		}

		public int getInterfaceId() {
			return interfaceId;
		}

		public boolean isDefault() {
			return isDefault;
		}

		public boolean isManual() {
			return isManual;
		}

		public String getPomsInterfaceId() {
			return pomsInterfaceId;
		}

		public String getDefaultTrader() {
			return defaultTrader;
		}
	}
}
