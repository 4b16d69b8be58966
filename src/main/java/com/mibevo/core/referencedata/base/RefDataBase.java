package com.mibevo.core.referencedata.base;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.TrueFalse;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A reference-data table: the rows decoded from its group-82 messages, by key. It keeps nothing
 * while it ignores data, as it does until setIgnore(false). A decoded active row replaces the row
 * of its key, an inactive one removes it; onDeletion and onAddition keep a subclass's own indexes
 * in step, and the listeners hear of each change.
 */
public abstract class RefDataBase {

	private final String name;
	private final Map<String, RefDataObj> rows = new ConcurrentHashMap<>();
	private final List<RefDataListener> listeners = new CopyOnWriteArrayList<>();
	private boolean ignore = true;

	public RefDataBase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** @return the row of the key, null for none or a null key */
	public RefDataObj get(String key) {
		return key == null ? null : rows.get(key);
	}

	public int size() {
		return rows.size();
	}

	/** Every row, as a read-only view. */
	public Collection<RefDataObj> getAll() {
		return java.util.Collections.unmodifiableCollection(rows.values());
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public void addListener(RefDataListener listener) {
		listeners.add(listener);
	}

	public void clear() {
		rows.clear();
	}

	/** A row was stored. */
	public void onAddition(RefDataObj obj) {
	}

	/** A stored row was replaced or removed. */
	public void onDeletion(RefDataObj obj) {
	}

	/** @return the row of a message of this table's type, null for another type or when not kept */
	public abstract RefDataObj decodeMessage(MessageParser parser);

	public abstract boolean encodeMessage(RefDataObj obj, MessageBuilder builder);

	public abstract RefDataObj createObject();

	protected abstract Class<?> getStoredClass();

	/**
	 * Stores or removes the row as the table's rule says.
	 * @return false when the table ignores data, or the row has no key or is not the table's
	 */
	protected boolean process(RefDataObj obj) {
		if (ignore || obj.key() == null || !getStoredClass().isInstance(obj))
			return false;
		RefDataObj old = obj.isActive() ? rows.put(obj.key(), obj) : rows.remove(obj.key());
		if (old != null)
			onDeletion(old);
		if (obj.isActive()) {
			onAddition(obj);
			for (RefDataListener l : listeners)
				l.refDataChanged(obj);
		} else if (old != null) {
			for (RefDataListener l : listeners)
				l.refDataDeleted(old);
		}
		return true;
	}

	public static String intern(String s) {
		return s == null ? null : s.intern();
	}

	/** The constant of this name, or null. */
	public static <E extends Enum<E>> E valueOfName(E[] values, String name) {
		for (E e : values)
			if (e.name().equals(name))
				return e;
		return null;
	}

	public static String generateCompositeKey(String first, String second) {
		return first + ":" + second;
	}

	/** A number written as a number or as text; 0 for empty text. */
	public static long decodeLong(MessageParser parser) {
		try {
			return parser.valueAsLong();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int decodeInt(MessageParser parser) {
		return (int) decodeLong(parser);
	}

	/** True for Y. */
	public static boolean decodeYesNo(MessageParser parser) {
		return TrueFalse.TRUE.getShortName().equals(parser.valueAsString());
	}

	/** Y or N; null for anything else. */
	public static Boolean decodeOptionalYesNo(MessageParser parser) {
		TrueFalse value = TrueFalse.valueOfShortName(parser.valueAsString());
		return value == null ? null : value.toBoolean();
	}

	/** Writes Y or N, or nothing for null. */
	public static void encodeOptionalYesNo(short tag, Boolean value, MessageBuilder builder) {
		if (value != null)
			builder.put(tag, TrueFalse.fromBoolean(value).getShortName());
	}

	/** A value starting with Y or N; null for anything else. */
	public static Boolean decodeYNChar(MessageParser parser) {
		String value = parser.valueAsString();
		char c = value.isEmpty() ? ' ' : Character.toUpperCase(value.charAt(0));
		return c == 'Y' ? Boolean.TRUE : c == 'N' ? Boolean.FALSE : null;
	}

	public static void encodeOptionalYNChar(short tag, Boolean value, MessageBuilder builder) {
		encodeOptionalYesNo(tag, value, builder);
	}
}
