/*
 * Holds admin group rows, one per admin id, in one shared store. decodeMessage reads a message of
 * type 21141 tag by tag into a new AdminGroupObj and keeps it only when process accepts it.
 * encodeMessage writes the object's id, version and name back under the same type and tags.
 * instance() creates the store on its first call and returns that same object afterwards.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Admin groups, keyed by admin id; message 21141.
 */
public class AdminGroups extends GenericRefDataBase<AdminGroups.AdminGroupObj> {

	/**
	 * Created by instance() on first use; with the constructor private, there is no other way to
	 * build one.
	 */
	private static AdminGroups instanceobj;

	private AdminGroups() {
		super("AdminGroups");
	}

	public static AdminGroups instance() {
		if (instanceobj == null)
			instanceobj = new AdminGroups();
		return instanceobj;
	}

	@Override
	public AdminGroupObj decodeMessage(MessageParser parser) {
		// A null parser or another message type yields null before any tag is read, so callers can
		// hand any message here.
		if (parser == null || parser.getMsgType() != 21141)
			return null;
		AdminGroupObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 8020:
				obj.trAdminID = intern(parser.valueAsString());
				break;
			case 8021:
				obj.trAdminVersion = decodeLong(parser);
				break;
			case 8022:
				obj.trAdminName = intern(parser.valueAsString());
				break;
			// Tags outside this list are read past with skipValue and leave the object untouched.
			default:
				parser.skipValue();
			}
		}
		// The object is returned only when process(obj) is true; otherwise the caller gets null,
		// as for a foreign message.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		AdminGroupObj obj = (AdminGroupObj) refobj;
		builder.clear((short) 21141);
		builder.put((short) 8020, obj.trAdminID);
		builder.put((short) 8021, obj.trAdminVersion);
		builder.put((short) 8022, obj.trAdminName);
		return true;
	}

	@Override
	public AdminGroupObj createObject() {
		return new AdminGroupObj();
	}

	@Override
	protected Class<AdminGroupObj> getStoredClass() {
		return AdminGroupObj.class;
	}

	public static class AdminGroupObj extends RefDataObj {
		private String trAdminID;
		private long trAdminVersion;
		private String trAdminName;

		@Override
		public String key() {
			return trAdminID;
		}

		public String getTrAdminID() {
			return trAdminID;
		}

		public String getTrAdminName() {
			return trAdminName;
		}

		@Override
		public String toString() {
			return trAdminID + " version:" + trAdminVersion + " name:" + trAdminName;
		}
	}
}
