/*
 * Holds the key and value properties of admin groups and users, grouped into numbered property
 * sets, and answers two questions over them. decodeMessage turns a message of type 21149 into an
 * AdminPropertyObj, kept when process accepts it, and encodeMessage writes the six fields back.
 * getCount and getTrAdminIDForDisplayName each walk all rows from getAll(); the second returns the
 * first match it meets. instance() builds the single store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * The properties (key and value) in the property sets of admin groups and users, keyed
 * id:type:setIndex:index with indexes from 0; message 21149.
 */
public class AdminProperties extends GenericRefDataBase<AdminProperties.AdminPropertyObj> {

	private static AdminProperties instanceobj;

	private AdminProperties() {
		super("AdminProperties");
	}

	public static AdminProperties instance() {
		if (instanceobj == null)
			instanceobj = new AdminProperties();
		return instanceobj;
	}

	/** How many properties the set of this admin id and type holds. */
	public int getCount(String trAdminID, String adminType, int propertySetIndex) {
		// Counts only rows that match on all three of admin id, type and set index; rows in
		// another set of the same id are left out.
		int count = 0;
		for (RefDataObj row : getAll()) {
			AdminPropertyObj obj = (AdminPropertyObj) row;
			if (obj.trAdminID.equals(trAdminID) && adminType.equals(obj.adminType)
					&& obj.propertySetIndex == propertySetIndex)
				count++;
		}
		return count;
	}

	/** The admin id whose DisplayName property has this value, or null. */
	public String getTrAdminIDForDisplayName(String displayName) {
		for (RefDataObj row : getAll()) {
			AdminPropertyObj obj = (AdminPropertyObj) row;
			// The property key is compared ignoring case, so displayname or DISPLAYNAME also
			// qualify, but the value must match exactly; a null displayName finds nothing.
			if ("DisplayName".equalsIgnoreCase(obj.trAdminPropertyKey) && displayName != null && displayName.equals(obj.trAdminPropertyValue))
				return obj.trAdminID;
		}
		return null;
	}

	@Override
	public AdminPropertyObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21149)
			return null;
		AdminPropertyObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 8050:
				obj.trAdminID = intern(parser.valueAsString());
				break;
			case 8051:
				obj.adminType = intern(parser.valueAsString());
				break;
			case 8052:
				obj.propertySetIndex = decodeInt(parser);
				break;
			case 8053:
				obj.index = decodeInt(parser);
				break;
			case 8054:
				obj.trAdminPropertyKey = intern(parser.valueAsString());
				break;
			case 8055:
				// Unlike the other text fields, the value is stored as read, without passing
				// through intern.
				obj.trAdminPropertyValue = parser.valueAsString();
				break;
			default:
				parser.skipValue();
			}
		}
		// Returned only when process(obj) is true, else null.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		AdminPropertyObj obj = (AdminPropertyObj) refobj;
		builder.clear((short) 21149);
		builder.put((short) 8050, obj.trAdminID);
		builder.put((short) 8051, obj.adminType);
		builder.put((short) 8052, obj.propertySetIndex);
		builder.put((short) 8053, obj.index);
		builder.put((short) 8054, obj.trAdminPropertyKey);
		builder.put((short) 8055, obj.trAdminPropertyValue);
		return true;
	}

	@Override
	public AdminPropertyObj createObject() {
		return new AdminPropertyObj();
	}

	@Override
	protected Class<AdminPropertyObj> getStoredClass() {
		return AdminPropertyObj.class;
	}

	public static class AdminPropertyObj extends RefDataObj {
		private String trAdminID;
		private String adminType;
		private int propertySetIndex;
		private int index;
		private String trAdminPropertyKey;
		private String trAdminPropertyValue;

		@Override
		public String key() {
			// Null when the row has no admin id; otherwise four colon-joined parts, e.g. id A7,
			// type G, set 1 and index 0 give A7:G:1:0.
			return trAdminID == null ? null : trAdminID + ":" + adminType + ":" + propertySetIndex + ":" + index;
		}

		public String getTrAdminPropertyKey() {
			return trAdminPropertyKey;
		}

		public String getTrAdminPropertyValue() {
			return trAdminPropertyValue;
		}

		@Override
		public String toString() {
			return key() + " " + trAdminPropertyKey + "=" + trAdminPropertyValue;
		}
	}
}
