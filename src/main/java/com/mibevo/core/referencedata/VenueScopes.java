package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * The venue scopes of admin groups and users, keyed by admin id; message 21153.
 */
public class VenueScopes extends GenericRefDataBase<VenueScopes.VenueScopeObj> {

	private static VenueScopes instanceobj;

	private VenueScopes() {
		super("VenueScopes");
	}

	public static VenueScopes instance() {
		if (instanceobj == null)
			instanceobj = new VenueScopes();
		return instanceobj;
	}

	@Override
	public VenueScopeObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21153)
			return null;
		VenueScopeObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 8070:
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
		builder.clear((short) 21153);
		builder.put((short) 8070, ((VenueScopeObj) refobj).trAdminID);
		return true;
	}

	@Override
	public VenueScopeObj createObject() {
		return new VenueScopeObj();
	}

	@Override
	protected Class<VenueScopeObj> getStoredClass() {
		return VenueScopeObj.class;
	}

	public static class VenueScopeObj extends RefDataObj {
		private String trAdminID;

		@Override
		public String key() {
			return trAdminID;
		}
	}
}
