package com.mibevo.core.messages;

import com.mibevo.core.util.FXAPrice;

/**
 * The text form of a core message, for people to write:
 *
 * <pre>
 * &lt;type&gt; &lt;tag&gt;[:&lt;data type&gt;]=&lt;value&gt;|&lt;tag&gt;[:&lt;data type&gt;]=&lt;value&gt;|...
 * 20994 5300=ACC1|5308:I=12|5312:L=7|5304:B=Y|44:F=1.2500
 * </pre>
 *
 * The data types are MessageBuilder's: S (the default), I, L, B (Y or true) and F. A value runs to
 * the next '|'; a '|' within a value is written \| (as in ATDL parameters, 26010).
 */
public class MsgTextParser {

	/**
	 * Starts the message written as text in builder, with builder's sender; the caller finishes it.
	 * @throws IllegalArgumentException for text of another form
	 */
	public static void parse(String text, MessageBuilder builder) {
		String[] typeAndFields = text.trim().split("\\s+", 2);
		builder.reset(Short.parseShort(typeAndFields[0]));
		if (typeAndFields.length < 2)
			return;
		for (String field : typeAndFields[1].split("(?<!\\\\)\\|")) {
			if (field.isBlank())
				continue;
			int eq = field.indexOf('=');
			if (eq < 0)
				throw new IllegalArgumentException("No '=' in " + field);
			String name = field.substring(0, eq).trim();
			String value = field.substring(eq + 1).replace("\\|", "|");
			char type = 'S';
			int colon = name.indexOf(':');
			if (colon >= 0) {
				type = name.charAt(colon + 1);
				name = name.substring(0, colon);
			}
			short tag = Short.parseShort(name);
			switch (type) {
			case 'S':
				builder.put(tag, value);
				break;
			case 'I':
				builder.put(tag, Integer.parseInt(value.trim()));
				break;
			case 'L':
				builder.put(tag, Long.parseLong(value.trim()));
				break;
			case 'B':
				builder.put(tag, "Y".equals(value.trim()) || Boolean.parseBoolean(value.trim()));
				break;
			case 'F':
				builder.put(tag, new FXAPrice(value.trim()));
				break;
			default:
				throw new IllegalArgumentException("Unknown data type " + type + " in " + field);
			}
		}
	}

	/** The letter that the text form writes for one of MessageBuilder's data types. */
	public static char getDataTypeChar(short dataType) {
		return (char) dataType;
	}
}
