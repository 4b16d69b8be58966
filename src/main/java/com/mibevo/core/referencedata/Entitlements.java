package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Entitlements of admin groups and users, keyed by admin id; message 21151.
 */
public class Entitlements extends GenericRefDataBase<Entitlements.EntitlementObj> {

	private static Entitlements instanceobj;

	private Entitlements() {
		super("Entitlements");
	}

	public static Entitlements instance() {
		if (instanceobj == null)
			instanceobj = new Entitlements();
		return instanceobj;
	}

	@Override
	public EntitlementObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21151)
			return null;
		EntitlementObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 8060:
				obj.trAdminID = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		builder.clear((short) 21151);
		builder.put((short) 8060, ((EntitlementObj) refobj).trAdminID);
		return true;
	}

	@Override
	public EntitlementObj createObject() {
		return new EntitlementObj();
	}

	@Override
	protected Class<EntitlementObj> getStoredClass() {
		return EntitlementObj.class;
	}

	public static class EntitlementObj extends RefDataObj {
		private String trAdminID;

		@Override
		public String key() {
			return trAdminID;
		}
	}
}
