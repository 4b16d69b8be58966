package com.mibevo.core.referencedata.base;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;

/**
 * A table whose rows hold their key (tag 5900) and, in the tables that have them, up to two
 * value columns (5901 and 5902; each such table says what they hold). For tables that the
 * applications switch on and look up by key.
 */
public abstract class KeyedRefDataBase extends GenericRefDataBase<KeyedRefDataBase.KeyObj> {

	private final short msgType;

	protected KeyedRefDataBase(String name, int msgType) {
		super(name);
		this.msgType = (short) msgType;
	}

	/**
	 * For a table keyed first:second, the first second part by name that goes with first; null
	 * when none does.
	 */
	public String findFirstSecondKey(String first) {
		String found = null;
		String prefix = first + ":";
		for (RefDataObj row : getAll()) {
			String second = row.key().startsWith(prefix) ? row.key().substring(prefix.length()) : null;
			if (first != null && second != null && (found == null || second.compareTo(found) < 0))
				found = second;
		}
		return found;
	}

	@Override
	public KeyObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != msgType)
			return null;
		KeyObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5900:
				obj.name = intern(parser.valueAsString());
				break;
			case 5901:
				obj.value = intern(parser.valueAsString());
				break;
			case 5902:
				obj.value2 = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		builder.clear(msgType);
		builder.put((short) 5900, ((KeyObj) refobj).name);
		builder.put((short) 5901, ((KeyObj) refobj).value);
		builder.put((short) 5902, ((KeyObj) refobj).value2);
		return true;
	}

	@Override
	public KeyObj createObject() {
		return new KeyObj();
	}

	@Override
	protected Class<KeyObj> getStoredClass() {
		return KeyObj.class;
	}

	public static class KeyObj extends RefDataObj {
		private String name;
		private String value;
		private String value2;

		@Override
		public String key() {
			return name;
		}

		/** The first value column (5901); null when not given. */
		public String getValue() {
			return value;
		}

		/** The second value column (5902); null when not given. */
		public String getValue2() {
			return value2;
		}
	}
}
