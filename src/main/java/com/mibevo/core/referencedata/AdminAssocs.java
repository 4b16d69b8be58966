/*
 * Caches administrative association records decoded from messages of type 21143 or 21144, and
 * builds lookups from them according to each record's association type. One lookup maps a group to
 * the set of IDM ids in it; another maps a user to a default IDM, with a reverse map. Records of
 * any other type are held only in the inherited cache. onAddition and onDeletion update the
 * lookups through the private helpers, clear empties them together with the base cache, and
 * encodeMessage always writes type 21143.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdminAssocs extends RefDataBase {

	/**
	 * Association type values compared with each record's type to choose which lookup the record
	 * feeds.
	 */
	public static final String IS_IDM_IN_GROUP = "IsIDMInGroup";
	public static final String HAS_DEFAULT_IDM = "HasDefaultIDM";

	private static AdminAssocs instanceobj;

	/**
	 * Group id, taken from a record's to side, mapped to the set of IDM ids taken from the from
	 * side.
	 */
	private Map<String, Set<String>> idmsInParticipantMap = new ConcurrentHashMap<>();
	/**
	 * User id to default IDM id, with defaultIDMToMibevoUser holding the reverse; as
	 * ConcurrentHashMaps these maps reject null keys and values, so a null from or to id throws
	 * NullPointerException on get or put.
	 */
	private Map<String, String> mibevoUserToDefaultIDM = new ConcurrentHashMap<>();
	private Map<String, String> defaultIDMToMibevoUser = new ConcurrentHashMap<>();

	/**
	 * The constructor is public, so a new AdminAssocs has its own empty maps; only instance()
	 * returns the shared object.
	 */
	public AdminAssocs() {
		super("AdminAssocs");
	}

	@Override
	public RefDataObj decodeMessage(MessageParser parser) {
		if (parser == null)
			return null;

		if (parser.getMsgType() != 21143
				&& parser.getMsgType() != 21144)
			return null;

		// createObject returns a new AdminAssocObj, so the cast holds.
		AdminAssocObj adminAssocObj = (AdminAssocObj) createObject();

		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				adminAssocObj.setActive(intern(parser.valueAsString()));
				break;
			case 8000:
				adminAssocObj.trAdminID = intern(parser.valueAsString());
				break;
			case 8001:
				adminAssocObj.trAdminVersion = parser.valueAsLong();
				break;
			case 8002:
				adminAssocObj.trAdminAssocType = intern(parser.valueAsString());
				break;
			case 8003:
				adminAssocObj.trAdminAssocTypeOrdinal = parser.valueAsInt();
				break;
			case 8004:
				adminAssocObj.trAdminFrom = intern(parser.valueAsString());
				break;
			case 8005:
				adminAssocObj.trAdminTo = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
				break;
			}
		}

		if (!process(adminAssocObj))
			return null;

		return adminAssocObj;
	}

	@Override
	public void onAddition(RefDataObj addedObj) {

		if (addedObj != null && addedObj instanceof AdminAssocObj) {
			addToLookupMaps((AdminAssocObj) addedObj);
		}
	}

	@Override
	public void onDeletion(RefDataObj removedObj) {

		if (removedObj != null && removedObj instanceof AdminAssocObj) {
			removeFromLookupMaps((AdminAssocObj) removedObj);
		}
	}

	private void addToLookupMaps(AdminAssocObj addedObj) {

		// Objects.equals lets a record with a null type fall through both branches without error;
		// such records, like any other type, leave the lookups unchanged.
		if (Objects.equals(addedObj.getTrAdminAssocType(), IS_IDM_IN_GROUP)) {
			addIDMAssociation(addedObj.getTrAdminFrom(), addedObj.getTrAdminTo());

		} else if (Objects.equals(addedObj.getTrAdminAssocType(), HAS_DEFAULT_IDM)) {
			addDefaultIDM(addedObj.getTrAdminFrom(), addedObj.getTrAdminTo());
		}
	}

	private void removeFromLookupMaps(AdminAssocObj removedObj) {

		if (Objects.equals(removedObj.getTrAdminAssocType(), IS_IDM_IN_GROUP)) {
			removeIDMAssociation(removedObj.getTrAdminFrom(), removedObj.getTrAdminTo());

		} else if (Objects.equals(removedObj.getTrAdminAssocType(), HAS_DEFAULT_IDM)) {
			removeDefaultIDM(removedObj.getTrAdminFrom(), removedObj.getTrAdminTo());
		}
	}

	private void addIDMAssociation(String idmAdminId, String adminGroupId) {

		// The first IDM added to a group creates the group's set, and adding the same IDM twice
		// keeps a single entry.
		Set<String> idmSet = idmsInParticipantMap.get(adminGroupId);

		if (idmSet == null) {
			idmSet = new HashSet<>();
			idmsInParticipantMap.put(adminGroupId, idmSet);
		}

		idmSet.add(idmAdminId);
	}

	private void removeIDMAssociation(String idmAdminId, String adminGroupId) {

		Set<String> idmSet = idmsInParticipantMap.get(adminGroupId);

		// A group with no set has nothing to remove; removing an IDM keeps the group's key, so the
		// group is still listed by getAllGroupsWithIDM.
		if (idmSet == null) {
			return;
		}

		idmSet.remove(idmAdminId);

	}

	/**
	 * Returns the map's own set for the group, or null when no IDM was ever added to it.
	 */
	public Set<String> getAllIDM(String adminGroupId) {

		return idmsInParticipantMap.get(adminGroupId);
	}

	private void addDefaultIDM(String userAdminId, String idmAdminId) {

		// The two maps are written together so each can be read as the inverse of the other; the
		// user's former default IDM no longer names the user.
		String former = mibevoUserToDefaultIDM.put(userAdminId, idmAdminId);
		// Example: user U moves from default I1 to I2; the forward map now maps U to I2, the
		// reverse entry for I1 is removed only if it still names U, and then I2 maps to U.
		if (former != null)
			defaultIDMToMibevoUser.remove(former, userAdminId);
		defaultIDMToMibevoUser.put(idmAdminId, userAdminId);
	}

	private void removeDefaultIDM(String userAdminId, String idmAdminId) {

		String removed = mibevoUserToDefaultIDM.get(userAdminId);

		// Only a deletion that matches the user's current default clears both maps; deleting an
		// older U-to-I1 association after U moved to I2 leaves U-to-I2 in place.
		if (removed != null && removed.equals(idmAdminId)) {
			mibevoUserToDefaultIDM.remove(userAdminId);
			defaultIDMToMibevoUser.remove(idmAdminId);
		}
	}

	public String getDefaultIDMId(String userAdminId) {

		return mibevoUserToDefaultIDM.get(userAdminId);
	}

	public String getMibevoUserFromDefaultIDM(String idmAdminId) {

		return defaultIDMToMibevoUser.get(idmAdminId);
	}

	@Override
	public boolean encodeMessage(RefDataObj obj, MessageBuilder builder) {
		AdminAssocObj adminAssocObj = (AdminAssocObj) obj;

		// Writes type 21143 even for a record decoded from a 21144 message, and always reports
		// success.
		builder.clear((short) 21143);
		builder.put((short) 8000, adminAssocObj.trAdminID);
		builder.put((short) 8001, adminAssocObj.trAdminVersion);
		builder.put((short) 8002, adminAssocObj.trAdminAssocType);
		builder.put((short) 8003, adminAssocObj.trAdminAssocTypeOrdinal);
		builder.put((short) 8004, adminAssocObj.trAdminFrom);
		builder.put((short) 8005, adminAssocObj.trAdminTo);

		return true;
	}

	@Override
	public void clear() {
		super.clear();

		this.idmsInParticipantMap.clear();
		this.mibevoUserToDefaultIDM.clear();
		this.defaultIDMToMibevoUser.clear();
	}

	@Override
	public RefDataObj createObject() {
		return new AdminAssocObj();
	}

	@Override
	protected Class<?> getStoredClass() {
		return AdminAssocObj.class;
	}

	// ---------------helper methods
	public static AdminAssocs instance() {

		// Creates the shared instance on the first call and returns it on every later call.
		if (instanceobj == null) {
			instanceobj = new AdminAssocs();
		}

		return instanceobj;
	}

	public Set<String> getAllGroupsWithIDM() {

		// A live key view of the concurrent map that reflects later additions and clears.
		return idmsInParticipantMap.keySet();
	}

	/**
	 * One association record, cached under trAdminID; its from and to ids are read as IDM and
	 * group, or as user and IDM, depending on its type.
	 */
	public static class AdminAssocObj extends RefDataObj {

		private String trAdminID;
		private long trAdminVersion;
		private String trAdminAssocType;
		private String trAdminFrom;
		private String trAdminTo;
		private int trAdminAssocTypeOrdinal;

		@Override
		public String key() {
			return trAdminID;
		}

		@Override
		public String toString() {
			return key() + " trAdminID: " + this.trAdminID + " trAdminVersion: " + this.trAdminVersion
					+ " trAdminAssocType: " + this.trAdminAssocType + " trAdminFrom: " + this.trAdminFrom
					+ " trAdminTo: " + this.trAdminTo;
		}

		// ----------gets & sets
		public String getTrAdminID() {
			return trAdminID;
		}

		public void setTrAdminID(String trAdminID) {
			this.trAdminID = trAdminID;
		}

		public long getTrAdminVersion() {
			return trAdminVersion;
		}

		public void setTrAdminVersion(long trAdminVersion) {
			this.trAdminVersion = trAdminVersion;
		}

		public String getTrAdminAssocType() {
			return trAdminAssocType;
		}

		public void setTrAdminAssocType(String trAdminAssocType) {
			this.trAdminAssocType = trAdminAssocType;
		}

		public String getTrAdminFrom() {
			return trAdminFrom;
		}

		public void setTrAdminFrom(String trAdminFrom) {
			this.trAdminFrom = trAdminFrom;
		}

		public String getTrAdminTo() {
			return trAdminTo;
		}

		public void setTrAdminTo(String trAdminTo) {
			this.trAdminTo = trAdminTo;
		}

		public void setTrAdminAssocTypeOrdinal(int trAdminAssocTypeOrdinal) {
			this.trAdminAssocTypeOrdinal = trAdminAssocTypeOrdinal;
		}

		public int getTrAdminAssocTypeOrdinal() {
			return trAdminAssocTypeOrdinal;
		}
	}
}
