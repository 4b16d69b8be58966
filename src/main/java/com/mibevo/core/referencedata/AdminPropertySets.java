/*
 * Holds the numbered, named property sets of admin groups and users. decodeMessage reads a message
 * of type 21147 into an AdminPropertySetObj, kept when process accepts it. encodeMessage writes
 * the id, set index and name back under tags 8040 to 8042. getTRIdentityCompliancePropertySet
 * scans all rows from getAll() for the given id's set of that name, and instance() builds the
 * single store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * The named property sets of admin groups and users, keyed id:setIndex; message 21147.
 */
public class AdminPropertySets extends GenericRefDataBase<AdminPropertySets.AdminPropertySetObj> {

	/**
	 * The set name that getTRIdentityCompliancePropertySet looks for, compared with case.
	 */
	public static final String IDENTITY_COMPLIANCE = "IdentityCompliance";

	private static AdminPropertySets instanceobj;

	private AdminPropertySets() {
		super("AdminPropertySets");
	}

	public static AdminPropertySets instance() {
		if (instanceobj == null)
			instanceobj = new AdminPropertySets();
		return instanceobj;
	}

	/** The admin id's identity compliance property set, or null. */
	public AdminPropertySetObj getTRIdentityCompliancePropertySet(String trAdminID) {
		for (RefDataObj row : getAll()) {
			AdminPropertySetObj obj = (AdminPropertySetObj) row;
			// The first row with both this id and the exact set name wins; if an id had two such
			// sets, the one getAll() yields first is returned.
			if (obj.trAdminID.equals(trAdminID) && IDENTITY_COMPLIANCE.equals(obj.propertySetName))
				return obj;
		}
		return null;
	}

	@Override
	public AdminPropertySetObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21147)
			return null;
		AdminPropertySetObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 8040:
				obj.trAdminID = intern(parser.valueAsString());
				break;
			case 8041:
				// AdminProperties rows carry this same set index to show which set they belong to.
				obj.propertySetIndex = decodeInt(parser);
				break;
			case 8042:
				obj.propertySetName = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		AdminPropertySetObj obj = (AdminPropertySetObj) refobj;
		builder.clear((short) 21147);
		builder.put((short) 8040, obj.trAdminID);
		builder.put((short) 8041, obj.propertySetIndex);
		builder.put((short) 8042, obj.propertySetName);
		return true;
	}

	@Override
	public AdminPropertySetObj createObject() {
		return new AdminPropertySetObj();
	}

	@Override
	protected Class<AdminPropertySetObj> getStoredClass() {
		return AdminPropertySetObj.class;
	}

	public static class AdminPropertySetObj extends RefDataObj {
		private String trAdminID;
		private int propertySetIndex;
		private String propertySetName;

		@Override
		public String key() {
			// Null without an admin id, else id:setIndex, e.g. A7 with set 2 gives A7:2.
			return trAdminID == null ? null : trAdminID + ":" + propertySetIndex;
		}

		public int getPropertySetIndex() {
			return propertySetIndex;
		}

		public String getPropertySetName() {
			return propertySetName;
		}

		@Override
		public String toString() {
			return key() + " name:" + propertySetName;
		}
	}
}
