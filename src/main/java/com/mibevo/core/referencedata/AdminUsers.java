/*
 * Holds reference data for administrative users, keyed by admin ID. decodeMessage builds an
 * AdminUserObj from a parsed message and hands it to the inherited process step. encodeMessage
 * writes the same fields back under message type 21139, and the two lookup methods filter the
 * inherited get by user type. A single shared instance is reached through instance(), which
 * creates it on the first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

public class AdminUsers extends RefDataBase {
	
	public static final String IDM_USER = "IDMUser";
	public static final String MIBEVO_USER = "MibeVoUser";
	
	//backing instance
	private static AdminUsers instanceobj;

	public AdminUsers() {
		super("AdminUsers");
	}
	
	/**
	 * One admin user row. key() returns trAdminID, so rows with the same ID share one key, and a
	 * row decoded without tag 8010 has a null key.
	 */
	public static class AdminUserObj extends RefDataObj
	{

		private String trAdminID;
		private long trAdminVersion;
		private String trAdminUserType;
		/**
		 * Set from tag 8013 independently of trAdminUserType; nothing here checks that the two
		 * agree.
		 */
		private int trAdminUserTypeOrdinal;
		private String trAdminFullName;
		private String trAdminPrimarySubscriberLocationAdminID;
		private String trAdminShortName;
		
		public String key() {
			return this.trAdminID;
		}
		
		public String toString() {
			return key() + 
					" trAdminID: " + this.trAdminID +
					" trAdminVersion: " + this.trAdminVersion +
					" trAdminUserType: " + this.trAdminUserType +
					" trAdminUserTypeOrdinal: " + this.trAdminUserTypeOrdinal +
					" trAdminFullName: " + this.trAdminFullName +
					" trAdminPrimarySubscriberLocationAdminID: " + this.trAdminPrimarySubscriberLocationAdminID +
					" trAdminShortName: " + this.trAdminShortName ;
		}

		public String getTrAdminID() {
			return trAdminID;
		}
		public long getTrAdminVersion() {
			return trAdminVersion;
		}
		public String getTrAdminUserType() {
			return trAdminUserType;
		}
		public int getTrAdminUserTypeOrdinal() {
			return trAdminUserTypeOrdinal;
		}
		public void setTrAdminID(String trAdminID) {
			this.trAdminID = trAdminID;
		}
		public void setTrAdminVersion(long trAdminVersion) {
			this.trAdminVersion = trAdminVersion;
		}
		public void setTrAdminUserType(String trAdminUserType) {
			this.trAdminUserType = trAdminUserType;
		}
		public void setTrAdminUserTypeOrdinal(int trAdminUserTypeOrdinal) {
			this.trAdminUserTypeOrdinal = trAdminUserTypeOrdinal;
		}
		public String getTrAdminFullName() {
			return trAdminFullName;
		}
		public void setTrAdminFullName(String trAdminFullName) {
			this.trAdminFullName = trAdminFullName;
		}
		public void setTrAdminPrimarySubscriberLocationAdminID(
				String trAdminPrimarySubscriberLocationAdminID) {
			this.trAdminPrimarySubscriberLocationAdminID = trAdminPrimarySubscriberLocationAdminID;
		}
		public String getTrAdminPrimarySubscriberLocationAdminID() {
			return trAdminPrimarySubscriberLocationAdminID;
		}
		public void setTrAdminShortName(String trAdminShortName) {
			this.trAdminShortName = trAdminShortName;
		}
		public String getTrAdminShortName() {
			return trAdminShortName;
		}
		
	}
	
	/**
	 * Accepts message types 21139 and 21140 and returns null for any other type or a null parser.
	 * Each known tag fills one field, and unknown tags are skipped so the parser moves past their
	 * values. A repeated tag overwrites the earlier value. The entry is returned only when process
	 * accepts it, otherwise null.
	 */
	@Override
	public RefDataObj decodeMessage(MessageParser parser) {
		if (parser == null) {
			return null;
		}
		if (parser.getMsgType() != 21139 && parser.getMsgType() != 21140) {
			return null;
		}
		AdminUserObj adminEntry = (AdminUserObj)createObject();
		while (parser.hasNext()) {
			int tag = parser.nextTag();
			switch (tag) {
			case 29206:
				// Tag 29206 sets the inherited active flag rather than a field of this class.
				adminEntry.setActive(RefDataBase.intern(parser.valueAsString()));
				break;
				
			case 8010:
				adminEntry.trAdminID = RefDataBase.intern(parser.valueAsString());
				break;
			case 8011:
				adminEntry.trAdminVersion = parser.valueAsLong();
				break;
			case 8012:
				adminEntry.trAdminUserType = RefDataBase.intern(parser.valueAsString());
				break;
			case 8013:
				adminEntry.trAdminUserTypeOrdinal = parser.valueAsInt();
				break;
			case 8014:
				adminEntry.trAdminFullName = RefDataBase.intern(parser.valueAsString());
				break;
			case 8015:
				adminEntry.trAdminPrimarySubscriberLocationAdminID = RefDataBase.intern(parser.valueAsString());
				break;
			case 8016:
				adminEntry.trAdminShortName = RefDataBase.intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		if(!process(adminEntry))
		{
			return null;
		}
		return adminEntry;
	}

	/**
	 * Always writes type 21139, even for entries decoded from 21140, with the seven fields in tag
	 * order 8010 to 8016, and returns true in every case.
	 */
	@Override
	public boolean encodeMessage(RefDataObj entry,	MessageBuilder builder) {
		
		AdminUserObj aue = (AdminUserObj)entry;
		builder.clear((short)21139);
		builder.put((short)8010, aue.trAdminID);
		builder.put((short)8011, aue.trAdminVersion);
		builder.put((short)8012, aue.trAdminUserType);
		builder.put((short)8013, aue.trAdminUserTypeOrdinal);
		builder.put((short)8014, aue.trAdminFullName);
		builder.put((short)8015, aue.trAdminPrimarySubscriberLocationAdminID);
		builder.put((short)8016, aue.trAdminShortName);
		return true;
	}

	@Override
	public RefDataObj createObject() {
		return new AdminUserObj();
	}
	
	@Override
	protected Class<?> getStoredClass() {
		return AdminUserObj.class;
	}
	
	//singleton pattern
	public static AdminUsers instance() {
		// The first call builds the instance and every later call returns that same object.
		if(instanceobj == null) {
			instanceobj = new AdminUsers();
		}
		return instanceobj;
	}

	/**
	 * Looks the ID up through the inherited get and keeps the entry only if its type equals
	 * IDM_USER ignoring case. A type of "idmuser" therefore matches, while "MibeVoUser" or a null
	 * type gives null.
	 */
	public AdminUserObj getIDMUserFromAdminID(String idmAdminID) {
		AdminUserObj entry = (AdminUserObj)this.get(idmAdminID);
		return (entry != null && entry.trAdminUserType != null && entry.trAdminUserType.equalsIgnoreCase(IDM_USER)) ? entry : null;
	}

	/**
	 * Same lookup, but the type must be MIBEVO_USER. An IDM user with this ID gives null.
	 */
	public AdminUserObj getEWFUserFromAdminID(String idmAdminID) {
		AdminUserObj entry = (AdminUserObj)this.get(idmAdminID);
		return (entry != null && entry.trAdminUserType != null && entry.trAdminUserType.equalsIgnoreCase(MIBEVO_USER)) ? entry : null;
	}
}
