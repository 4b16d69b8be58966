/*
 * Stores each user's preferences text keyed by user name, from tag 50 with the text in tag 5840.
 * decodeMessage accepts both message 21115 and 21116, but encodeMessage always writes 21116. A
 * later row for the same user replaces the earlier one whole.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Each user's preferences, keyed by user name (tag 50, the sender sub id of the user's sessions);
 * messages 21115 (response) and 21116 (update).
 */
public class UserPreferences extends GenericRefDataBase<UserPreferences.UserPreferencesObj> {

	private static UserPreferences instanceobj;

	private UserPreferences() {
		super("UserPreferences");
	}

	public static UserPreferences instance() {
		if (instanceobj == null)
			instanceobj = new UserPreferences();
		return instanceobj;
	}

	@Override
	public UserPreferencesObj decodeMessage(MessageParser parser) {
		// && binds tighter than ||, so this reads: a null parser, or a type that is neither 21115
		// nor 21116.
		if (parser == null || parser.getMsgType() != 21115 && parser.getMsgType() != 21116)
			return null;
		UserPreferencesObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 50:
				obj.username = intern(parser.valueAsString());
				break;
			case 5840:
				obj.preferences = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		// Without tag 50 the key is null, so process rejects the row and null is returned. An
		// inactive row removes that user's preferences.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		UserPreferencesObj obj = (UserPreferencesObj) refobj;
		// Encoding always uses 21116, whichever of the two types the row arrived in.
		builder.clear((short) 21116);
		builder.put((short) 50, obj.username);
		builder.put((short) 5840, obj.preferences);
		return true;
	}

	@Override
	public UserPreferencesObj createObject() {
		return new UserPreferencesObj();
	}

	@Override
	protected Class<UserPreferencesObj> getStoredClass() {
		return UserPreferencesObj.class;
	}

	public static class UserPreferencesObj extends RefDataObj {
		private String username;
		private String preferences;

		@Override
		public String key() {
			return username;
		}

		public String getUsername() {
			return username;
		}

		public String getPreferences() {
			return preferences;
		}
	}
}
