package com.mibevo.core.oms2;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.util.FXAPrice;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Fields an order carries beyond its own, by key; a key that is a number is the tag the field is
 * written under. A field set with a label (the user defined field's name) is found under either.
 */
public class ExtraFields {

	private final boolean ordered;
	private final Map<String, Object> fields;
	private final Map<String, Object> labels = new HashMap<>();

	/** @param ordered whether the fields keep the order they were set in */
	public ExtraFields(boolean ordered) {
		this.ordered = ordered;
		this.fields = ordered ? new LinkedHashMap<>() : new HashMap<>();
	}

	public ExtraFields(ExtraFields that) {
		this(that.ordered);
		fields.putAll(that.fields);
		labels.putAll(that.labels);
	}

	public void setField(String key, Object value) {
		fields.put(key, value);
	}

	public void setField(String label, String key, Object value) {
		fields.put(key, value);
		if (label != null)
			labels.put(label, value);
	}

	public Object getField(String key) {
		return fields.get(key);
	}

	/** The value set under the label. */
	public Object getLabelField(String label) {
		return labels.get(label);
	}

	public boolean hasField(String key) {
		return fields.containsKey(key);
	}

	public void removeField(String key) {
		fields.remove(key);
	}

	public int size() {
		return fields.size();
	}

	public void clear() {
		fields.clear();
		labels.clear();
	}

	/**
	 * Writes each field whose key is a tag number; null fields are left out, other values go as
	 * their own type or as text.
	 * @return true, also for no fields at all
	 */
	public static boolean buildMessage(ExtraFields extra, MessageBuilder builder) {
		if (extra == null)
			return true;
		for (Map.Entry<String, Object> e : extra.fields.entrySet()) {
			short tag;
			try {
				tag = Short.parseShort(e.getKey());
			} catch (NumberFormatException notATag) {
				continue;
			}
			Object v = e.getValue();
			if (v instanceof Long)
				builder.put(tag, (long) (Long) v);
			else if (v instanceof Integer)
				builder.put(tag, (int) (Integer) v);
			else if (v instanceof Boolean)
				builder.put(tag, (Boolean) v);
			else if (v instanceof FXAPrice)
				builder.put(tag, (FXAPrice) v);
			else if (v != null)
				builder.put(tag, v.toString());
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExtraFields && fields.equals(((ExtraFields) o).fields)
				&& labels.equals(((ExtraFields) o).labels);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fields, labels);
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
