/*
 * Keeps one shared cache of account reference records. decodeMessage turns a parsed message into
 * an AccountObj and hands it to the inherited process step, and encodeMessage writes an account
 * back out with the same tags. Alongside the base cache, two private indexes are kept, one by
 * numeric id and one from long name to the set of accounts sharing that name; they change only
 * through onAddition, onDeletion and clear. AccountObj holds the fields, and its combined flag
 * checks look up the Participants and LegalEntities caches to fill in or narrow the account's own
 * optional flags.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.TrueFalse;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.sef.model.CTICode;
import com.mibevo.core.sef.model.SEFEntity;
import com.mibevo.core.util.IntMap;
import com.mibevo.core.util.Strings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Accounts extends RefDataBase {

	/**
	 * Created lazily by instance(); the constructor is private, so that method is the only way to
	 * obtain an Accounts.
	 */
	private static Accounts instanceobj = null;
	/**
	 * Index from account id to account; a later account with the same id replaces the earlier
	 * entry, and an account decoded without the id tag keeps id 0 and is indexed under key 0.
	 */
	private IntMap<AccountObj> accountsByAccountId = new IntMap<AccountObj>();
	/**
	 * Index from long name to every account carrying that name; accounts whose long name is null
	 * or empty are never added here.
	 */
	private Map<String, Set<AccountObj>> accountsByLongName = new HashMap<String, Set<AccountObj>>();

	private Accounts() {
		super("Accounts");
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static Accounts instance() {
		if (instanceobj == null) {
			instanceobj = new Accounts();
		}

		return instanceobj;
	}

	/**
	 * Gets account by a accountId. The returned entry can be null, and the
	 * caller must do a null check.
	 * 
	 * @param accountId
	 * @return
	 */
	public AccountObj findAccountByAccountId(int accountId) {
		return accountsByAccountId.get(accountId);
	}

	/**
	 * Returns null for a long name with no accounts; otherwise returns the index's own set, so
	 * later additions and deletions show through it.
	 */
	public Set<AccountObj> findAccountsByLongName(String longName) {
		return accountsByLongName.get(longName);
	}

	/**
	 * The key set is a view backed by the index, so it changes as accounts come and go, and it
	 * never holds a null or empty name because those are not indexed.
	 */
	public Set<String> getAllAccountLongNames() {
		return accountsByLongName.keySet();
	}

	/**
	 * Uses the superclass lookup and gets you an Object given the
	 * accountName
	 * 
	 * @param accountName
	 * @return
	 */
	public AccountObj get(String accountName) {
		return (AccountObj) super.get(accountName);
	}

	/**
	 * clears the entire accounts cache
	 */
	public void clear() {
		// The base cache is cleared first, then both indexes, so neither index keeps entries for
		// accounts the cache no longer holds.
		super.clear();
		clearLookupMaps();
	}

	/**
	 * This method is responsible for maintaining internal maps and other
	 * properties if needed.
	 * 
	 * @param addedObj
	 */
	public void onAddition(RefDataObj addedObj) {

		// A null or non-account object is ignored and leaves both indexes untouched.
		if (addedObj != null && addedObj instanceof AccountObj) {

			AccountObj ao = (AccountObj) addedObj;

			// add entry to our maps
			addToLookupMaps(ao);
		}

	}

	/**
	 * This method is responsible for maintaining internal maps and other
	 * properties if needed.
	 * 
	 * @param deletedObj
	 */
	public void onDeletion(RefDataObj deletedObj) {

		if (deletedObj != null && deletedObj instanceof AccountObj) {

			AccountObj ao = (AccountObj) deletedObj;

			// remove the entry from our maps
			removeFromLookupMaps(ao);
		}

	}

	private void removeFromLookupMaps(AccountObj account) {

		accountsByAccountId.remove(account.id);

		// only this account leaves its long name's set; the set goes with its last account
		Set<AccountObj> set = accountsByLongName.get(account.longName);
		// The short-circuit order matters: isEmpty is checked only after a successful remove, so a
		// set that still holds other accounts, or never held this one, keeps its entry.
		if (set != null && set.remove(account) && set.isEmpty())
			accountsByLongName.remove(account.longName);

	}

	private void addToLookupMaps(AccountObj account) {

		// add to accountsByAccountId
		accountsByAccountId.put(account.id, account);

		// add to accountsByLongName

		// maintain the duplicates: more than one account can share a long name

		String longName = account.longName;

		// Because null and empty long names are skipped, findAccountsByLongName can never return
		// such accounts.
		if (!Strings.isNullOrEmpty(longName)) {

			Set<AccountObj> set = accountsByLongName.get(longName);

			// The first account with a given long name creates its set and later ones join it; for
			// example, two accounts both named X give X a set of two.
			if (set == null) {
				set = new HashSet<AccountObj>();
				accountsByLongName.put(longName, set);
			}

			set.add(account);

		}

	}

	private void clearLookupMaps() {

		accountsByAccountId.clear();
		accountsByLongName.clear();

	}

	/**
	 * Returns null when the parser is missing, when the message type is not 20994, or when process
	 * rejects the built object; otherwise returns the decoded account. Tags are read in arrival
	 * order until the parser runs out, and the values of tag 5200 and of any unknown tag are
	 * skipped.
	 */
	public AccountObj decodeMessage(MessageParser parser) {

		if (parser == null)
			return null;

		if (parser.getMsgType() != 20994)
			return null;

		// createObject always returns a new AccountObj, so the cast holds and every flag starts at
		// its default.
		AccountObj obj = (AccountObj) createObject();

		String val;
		while (parser.hasNext()) {
			switch (parser.nextTag()) {

			case 5200:
				parser.skipValue();
				break;
			case 5300:
				val = parser.valueAsString();
				obj.setAccount(intern(val));
				break;
			case 5311:
				val = parser.valueAsString();
				obj.setCustomer(intern(val));
				break;
			case 5302:
				val = parser.valueAsString();

				// An unrecognised short name leaves the options flag at its prior value, which is
				// false for a fresh object.
				TrueFalse isOptionsEnabled = TrueFalse.valueOfShortName(val);

				if (isOptionsEnabled != null)
					obj.setOptionsEnabled(isOptionsEnabled.toBoolean());
				break;
			case 5301:
				val = parser.valueAsString();
				obj.setLongName(val);
				break;
			case 5310:
				val = parser.valueAsString();
				obj.setGroupName(val);
				break;
			case 5303:
				val = parser.valueAsString();
				obj.ccyJurisdiction = intern(val);
				break;
			case 5304:
				obj.subjectToDFA = decodeOptionalYesNo(parser);
				break;
			case 5305:
				val = parser.valueAsString();
				// The value S counts as membership; any other value goes through TrueFalse, and an
				// unrecognised one leaves sefMember null, meaning unset.
				if ("S".equals(val)) {
					obj.sefMember = true;
				} else {
					TrueFalse value = TrueFalse.valueOfShortName(val);
					if (value != null) {
						obj.sefMember = value.toBoolean();
					}
				}
				break;
			case 5306:
				obj.endUserExemption = decodeOptionalYesNo(parser);
				break;
			case 5307:
				val = parser.valueAsString();
				obj.lei = val;
				break;
			case 5308:
				obj.id = decodeInt(parser);
				break;
			case 5312:
				obj.pbParticipantId = decodeLong(parser);
				break;
			case 5313:
				obj.mtfMember = decodeYNChar(parser);
				break;
			case 5314:
				obj.offVenueMember = decodeYNChar(parser);
				break;
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			default:
				parser.skipValue();
				break;
			}
		}

		// add it to the cache
		// this will do a lookup key dupe check

		if (!this.process(obj)) {
			// lookup dup
			// return an error to the caller, so we can handle accordingly
			return null;
		}

		return obj;
	}

	/**
	 * Writes the account under message type 20994 in a fixed tag order and always reports success.
	 * The options flag is always written as a TrueFalse short name, the optional flags go through
	 * the base encoders, and trade capacity is written only when it is set.
	 */
	public boolean encodeMessage(RefDataObj obj, MessageBuilder mb) {

		AccountObj acct = (AccountObj) obj;

		mb.clear((short) 20994);
		mb.put((short) 5300, acct.getAccount());
		mb.put((short) 5311, acct.getCustomer());
		mb.put((short) 5302, TrueFalse.fromBoolean(acct.isOptionsEnabled()).getShortName());
		mb.put((short) 5301, acct.getLongName());
		mb.put((short) 5310, acct.getGroupName());
		mb.put((short) 5303, acct.ccyJurisdiction);
		encodeOptionalYesNo((short) 5304, acct.subjectToDFA, mb);
		encodeOptionalYesNo((short) 5305, acct.sefMember, mb);
		encodeOptionalYesNo((short) 5306, acct.endUserExemption, mb);
		encodeOptionalYNChar((short) 5313, acct.mtfMember, mb);
		encodeOptionalYNChar((short) 5314, acct.offVenueMember, mb);
		mb.put((short) 5307, acct.lei);
		mb.put((short) 5308, acct.id);

		if (acct.tradeCapacity != null)
			mb.put((short) 5309, acct.tradeCapacity.getValue());

		mb.put((short) 5312, acct.getPbParticipantId());

		return true;
	}

	public RefDataObj createObject() {

		return new AccountObj();
	}

	/**
	 * Names the class the base cache stores, the same class createObject builds.
	 */
	protected Class<?> getStoredClass() {
		return AccountObj.class;
	}

	/**
	 * Account record whose Boolean flags use null to mean unset; each accessor below decides how
	 * an unset flag is treated.
	 */
	public static class AccountObj extends RefDataObj implements SEFEntity {

		private String account;
		private String customer;
		private String longName;
		private String groupName;
		/**
		 * Created only on the first addToIntAccount call, so getIntAccounts returns null until
		 * then.
		 */
		private Set<String> intAccounts;
		private String extAccount;
		private boolean internal;
		private boolean isOptionsEnabled;
		private String ccyJurisdiction;
		private Boolean subjectToDFA;
		private Boolean sefMember;
		private Boolean endUserExemption;
		private String lei;
		private int id;
		private CTICode tradeCapacity;
		private long pbParticipantId;
		private Boolean mtfMember;
		private Boolean offVenueMember;

		{
			// defaults
			this.internal = false;
			this.isOptionsEnabled = false;

			// Null marks each optional flag as unset; some accessors then return a caller default,
			// some return false, and some consult the customer's legal entity.
			this.ccyJurisdiction = null;
			this.subjectToDFA = null;
			this.sefMember = null;
			this.endUserExemption = null;
			this.tradeCapacity = null; // null is a valid value
			this.mtfMember = null;
			this.offVenueMember = null;
		}

		public AccountObj(String account) {
			// this() runs the empty constructor, and the instance initializer sets the defaults
			// once whichever constructor is used.
			this();

			this.account = account;
		}

		public AccountObj() {
		}

		@Override
		public String toString() {
			return key() + " id:" + this.id + " LongName:" + this.longName + " GroupName: " + this.groupName
					+ " ccyJurisdiction:" + this.ccyJurisdiction + " subjectToDFA:" + this.subjectToDFA + " sefMember:"
					+ this.sefMember + " endUserExemption:" + this.endUserExemption + " Lei:" + this.lei
					+ " IsInternal:" + this.internal + " IntAccount:[ " + this.intAccounts + " ] MTF_Member:"
					+ this.mtfMember + " Off_Venue_Member:" + this.offVenueMember;
		}

		// method to get key
		public String key() {
			return account;
		}

		public int getId() {
			return this.id;
		}

		public String getAccount() {
			return this.account;
		}

		private void setAccount(String account) {
			this.account = intern(account);
		}

		public String getCustomer() {
			return this.customer;
		}

		private void setCustomer(String customer) {
			this.customer = intern(customer);
		}

		public String getLongName() {
			return this.longName;
		}

		private void setLongName(String longName) {
			this.longName = intern(longName);
		}

		public String getGroupName() {
			return this.groupName;
		}

		private void setGroupName(String groupName) {
			this.groupName = intern(groupName);
		}

		public Set<String> getIntAccounts() {
			return this.intAccounts;
		}

		public void addToIntAccount(String intAccount) {

			if (this.intAccounts == null)
				this.intAccounts = new HashSet<String>();

			// Names are interned, and adding the same name twice keeps one entry.
			this.intAccounts.add(intern(intAccount));
		}

		public String getExtAccount() {
			return this.extAccount;
		}

		// gets & sets for flags

		public boolean isInternal() {
			return this.internal;
		}

		public void setInternal(boolean internal) {
			this.internal = internal;
		}

		public boolean isOptionsEnabled() {
			return this.isOptionsEnabled;
		}

		private void setOptionsEnabled(boolean isOptionsEnabled) {
			this.isOptionsEnabled = isOptionsEnabled;
		}

		public String getCcyJurisdiction() {
			return this.ccyJurisdiction;
		}

		public boolean isSubjectToDFA(boolean defaultValue) {
			// The stored flag is unboxed only when set; for example, null with defaultValue true
			// gives true, while a stored false gives false whatever the default.
			return this.subjectToDFA == null ? defaultValue : this.subjectToDFA;
		}

		public boolean isSEFMember(boolean defaultValue) {
			return this.sefMember == null ? defaultValue : this.sefMember;
		}

		/**
		 * Combines the account flag with the customer's default legal entity;
		 * falls back to the legal entity when the account flag is unset.
		 * 
		 * @return false when no default legal entity exists
		 */
		@Override
		public boolean isSubjectToDFA() {
			// A customer with no participant has no default legal entity either.
			Participants.ParticipantObj part = Participants.instance().findByCustomerName(customer);
			LegalEntities.LegalEntityObj legalEntityObj = part == null ? null : LegalEntities.instance()
					.findDefaultByParticipantId(part.getId());
			// Worked cases: account unset and entity true gives true; account false and entity
			// true gives false; account true gives whatever the entity says; with no entity, an
			// error is logged and the result is false.
			if (this.subjectToDFA == null && legalEntityObj != null)
				return legalEntityObj.isSubjectToDFA();
			if (legalEntityObj != null)
				return this.subjectToDFA && legalEntityObj.isSubjectToDFA();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return false;
		}

		/**
		 * Follows the isSubjectToDFA pattern, but the entity's MTF flag is itself optional. With
		 * the account flag unset, an unset entity flag counts as false; with the account flag set
		 * and the entity flag unset, the method reaches the error log and returns false even
		 * though an entity was found.
		 */
		public boolean isAccOrEntityMtfMember() {
			Participants.ParticipantObj part = Participants.instance().findByCustomerName(customer);
			LegalEntities.LegalEntityObj legalEntityObj = part == null ? null : LegalEntities.instance()
					.findDefaultByParticipantId(part.getId());
			if (this.mtfMember == null && legalEntityObj != null)
				return legalEntityObj.isMtfMember() != null ? legalEntityObj.isMtfMember() : false;
			if (legalEntityObj != null && legalEntityObj.isMtfMember() != null)
				return this.mtfMember && legalEntityObj.isMtfMember();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return false;
		}

		/**
		 * Same three-case logic as isAccOrEntityMtfMember, applied to the off-venue flags.
		 */
		public boolean isAccOrEntityOffVenueMember() {
			Participants.ParticipantObj part = Participants.instance().findByCustomerName(customer);
			LegalEntities.LegalEntityObj legalEntityObj = part == null ? null : LegalEntities.instance()
					.findDefaultByParticipantId(part.getId());
			if (this.offVenueMember == null && legalEntityObj != null)
				return legalEntityObj.isOffVenueMember() != null ? legalEntityObj.isOffVenueMember() : false;
			if (legalEntityObj != null && legalEntityObj.isOffVenueMember() != null)
				return this.offVenueMember && legalEntityObj.isOffVenueMember();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return false;
		}

		/**
		 * Checks the legal entity with the given LEI instead of the customer's default. When no
		 * entity has that LEI, or the account flag is set but the entity's flag is not, it logs an
		 * error and falls back to the no-argument version. For example, an unknown LEI, an unset
		 * account flag and a default entity that is an MTF member give true.
		 */
		public boolean isAccOrEntityMtfMember(String expectedLEI) {
			LegalEntities.LegalEntityObj legalEntityObj = LegalEntities.instance().findByLei(expectedLEI);
			if (this.mtfMember == null && legalEntityObj != null)
				return legalEntityObj.isMtfMember() != null ? legalEntityObj.isMtfMember() : false;
			if (legalEntityObj != null && legalEntityObj.isMtfMember() != null)
				return this.mtfMember && legalEntityObj.isMtfMember();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return isAccOrEntityMtfMember();
		}

		/**
		 * Off-venue counterpart of the LEI-based MTF check, with the same fallback to the
		 * customer's default legal entity.
		 */
		public boolean isAccOrEntityOffVenueMember(String expectedLEI) {
			LegalEntities.LegalEntityObj legalEntityObj = LegalEntities.instance().findByLei(expectedLEI);
			if (this.offVenueMember == null && legalEntityObj != null)
				return legalEntityObj.isOffVenueMember() != null ? legalEntityObj.isOffVenueMember() : false;
			if (legalEntityObj != null && legalEntityObj.isOffVenueMember() != null)
				return this.offVenueMember && legalEntityObj.isOffVenueMember();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return isAccOrEntityOffVenueMember();
		}

		/**
		 * Same three cases as isSubjectToDFA, applied to end-user exemption; isEndUserExemption
		 * instead reads only the account's own flag, with unset counting as false.
		 */
		public boolean isAccOrEntityHasEue() {
			Participants.ParticipantObj part = Participants.instance().findByCustomerName(customer);
			LegalEntities.LegalEntityObj legalEntityObj = part == null ? null : LegalEntities.instance()
					.findDefaultByParticipantId(part.getId());
			if (this.endUserExemption == null && legalEntityObj != null)
				return legalEntityObj.isEndUserExemption();
			if (legalEntityObj != null)
				return this.endUserExemption && legalEntityObj.isEndUserExemption();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return false;
		}

		/**
		 * Combines the account flag with the customer's default legal entity;
		 * falls back to the legal entity when the account flag is unset.
		 * 
		 * @return false when no default legal entity exists
		 */
		@Override
		public boolean isSEFMember() {
			Participants.ParticipantObj part = Participants.instance().findByCustomerName(customer);
			LegalEntities.LegalEntityObj legalEntityObj = part == null ? null : LegalEntities.instance()
					.findDefaultByParticipantId(part.getId());
			if (this.sefMember == null && legalEntityObj != null)
				return legalEntityObj.isSEFMember();
			if (legalEntityObj != null)
				return this.sefMember && legalEntityObj.isSEFMember();
			Logger.error("It seems there is no default legal entity setup for customer: " + customer);
			return false;
		}

		/**
		 * These raw getters return null when a flag is unset, for callers that must tell unset
		 * apart from false.
		 */
		public Boolean getSubjectToDFA() {
			return this.subjectToDFA;
		}

		public Boolean getSEFMember() {
			return this.sefMember;
		}

		@Override
		public boolean isEndUserExemption() {
			return this.endUserExemption == null ? false : this.endUserExemption;
		}

		public Boolean getEndUserExemption() {
			return this.endUserExemption;
		}

		@Override
		public String getLEI() {
			return this.lei;
		}

		public CTICode getTradeCapacity() {
			return this.tradeCapacity;
		}

		public long getPbParticipantId() {
			return pbParticipantId;
		}

		public Boolean getMtfMember() {
			return mtfMember;
		}

		public Boolean getOffVenueMember() {
			return offVenueMember;
		}

	} // end - AccountObj ( static inner class )

}
