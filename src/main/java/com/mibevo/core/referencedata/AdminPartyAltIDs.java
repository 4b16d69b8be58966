/*
 * Holds the alternative ids of admin groups and users and looks them up. Rows arrive as messages
 * of type 21145, which decodeMessage reads tag by tag and keeps when process accepts them.
 * encodeMessage writes the five fields back under the same tags. The finders and getCount each
 * make one pass over every row from getAll(), and find returns the first row that matches.
 * instance() builds the single store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.oms2.types.AdminType;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * The other ids (participant names, user names) of admin groups and users, keyed
 * parent:type:index with indexes from 0; message 21145. Source v marks a user name.
 */
public class AdminPartyAltIDs extends GenericRefDataBase<AdminPartyAltIDs.AdminPartyAltIDObj> {

	/**
	 * Compared ignoring case, so a row whose source is V also counts as a user name.
	 */
	public static final String USER_NAME_SOURCE = "v";

	private static AdminPartyAltIDs instanceobj;

	private AdminPartyAltIDs() {
		super("AdminPartyAltIDs");
	}

	public static AdminPartyAltIDs instance() {
		if (instanceobj == null)
			instanceobj = new AdminPartyAltIDs();
		return instanceobj;
	}

	/** The admin group id entry that names this participant, or null. */
	public AdminPartyAltIDObj findByParticipant(String participantName) {
		// Passing null as the source makes find accept a row with any source, or with none.
		return find(AdminType.AdminGroup, participantName, null);
	}

	/** The admin user id entry of this user name, or null. */
	public AdminPartyAltIDObj findByUserName(String userName) {
		return find(AdminType.AdminUser, userName, USER_NAME_SOURCE);
	}

	/**
	 * A row matches when its admin type equals type.getName(), its id equals altID and, if a
	 * source is given, its source equals that source ignoring case; a null altID never matches.
	 */
	private AdminPartyAltIDObj find(AdminType type, String altID, String source) {
		for (RefDataObj row : getAll()) {
			AdminPartyAltIDObj obj = (AdminPartyAltIDObj) row;
			if (type.getName().equals(obj.adminType) && altID != null && altID.equals(obj.trAdminPartyAltID)
					&& (source == null || source.equalsIgnoreCase(obj.altTrAdminPartyAltIDSource)))
				return obj;
		}
		return null;
	}

	/** How many ids the admin id of this type has. */
	public int getCount(String parentTrAdminID, AdminType type) {
		int count = 0;
		for (RefDataObj row : getAll()) {
			AdminPartyAltIDObj obj = (AdminPartyAltIDObj) row;
			// Each row of the admin id with this type counts once, so rows at indexes 0, 1 and 2
			// give 3.
			if (obj.parentTrAdminID.equals(parentTrAdminID) && type.getName().equals(obj.adminType))
				count++;
		}
		return count;
	}

	@Override
	public AdminPartyAltIDObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21145)
			return null;
		AdminPartyAltIDObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 8030:
				obj.parentTrAdminID = intern(parser.valueAsString());
				break;
			case 8031:
				obj.adminType = intern(parser.valueAsString());
				break;
			case 8032:
				// The index is part of key(), so it tells apart rows that share a parent and a
				// type.
				obj.index = decodeInt(parser);
				break;
			case 8033:
				obj.trAdminPartyAltID = intern(parser.valueAsString());
				break;
			case 8034:
				obj.altTrAdminPartyAltIDSource = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		AdminPartyAltIDObj obj = (AdminPartyAltIDObj) refobj;
		builder.clear((short) 21145);
		builder.put((short) 8030, obj.parentTrAdminID);
		builder.put((short) 8031, obj.adminType);
		builder.put((short) 8032, obj.index);
		builder.put((short) 8033, obj.trAdminPartyAltID);
		builder.put((short) 8034, obj.altTrAdminPartyAltIDSource);
		return true;
	}

	@Override
	public AdminPartyAltIDObj createObject() {
		return new AdminPartyAltIDObj();
	}

	@Override
	protected Class<AdminPartyAltIDObj> getStoredClass() {
		return AdminPartyAltIDObj.class;
	}

	public static class AdminPartyAltIDObj extends RefDataObj {
		private String parentTrAdminID;
		private String adminType;
		private int index;
		private String trAdminPartyAltID;
		private String altTrAdminPartyAltIDSource;

		@Override
		public String key() {
			// A row without a parent has a null key; otherwise the parts are joined with colons,
			// e.g. parent G1, type U and index 2 give G1:U:2.
			return parentTrAdminID == null ? null : parentTrAdminID + ":" + adminType + ":" + index;
		}

		public String getParentTrAdminID() {
			return parentTrAdminID;
		}

		public String getTrAdminPartyAltID() {
			return trAdminPartyAltID;
		}

		public String getAltTrAdminPartyAltIDSource() {
			return altTrAdminPartyAltIDSource;
		}

		@Override
		public String toString() {
			return key() + " id:" + trAdminPartyAltID + " source:" + altTrAdminPartyAltIDSource;
		}
	}
}
