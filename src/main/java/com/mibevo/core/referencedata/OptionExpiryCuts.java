/*
 * Decodes expiry-cut rows from message 21028 into OptionExpiryCutObj values and encodes them back,
 * through the hooks GenericRefDataBase calls on its single lazily created instance. Each row is
 * identified by its short name, which drives key(), equals and hashCode alike.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Option expiry cuts (NY10, TOK15...), keyed by short name; message 21028.
 */
public class OptionExpiryCuts extends GenericRefDataBase<OptionExpiryCuts.OptionExpiryCutObj> {

	private static OptionExpiryCuts instanceobj;

	private OptionExpiryCuts() {
		super("OptionExpiryCuts");
	}

	public static OptionExpiryCuts instance() {
		if (instanceobj == null)
			instanceobj = new OptionExpiryCuts();
		return instanceobj;
	}

	/**
	 * Returns null for a null parser or another message type. Otherwise it fills a fresh object
	 * tag by tag, skipping unknown tags, and returns the object only when process accepts it.
	 */
	@Override
	public OptionExpiryCutObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21028)
			return null;
		OptionExpiryCutObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5750:
				obj.shortName = intern(parser.valueAsString());
				break;
			case 5751:
				obj.description = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	/**
	 * Builds message 21028 from the short name (5750) and the description (5751).
	 */
	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		OptionExpiryCutObj obj = (OptionExpiryCutObj) refobj;
		builder.clear((short) 21028);
		builder.put((short) 5750, obj.shortName);
		builder.put((short) 5751, obj.description);
		return true;
	}

	@Override
	public OptionExpiryCutObj createObject() {
		return new OptionExpiryCutObj();
	}

	@Override
	protected Class<OptionExpiryCutObj> getStoredClass() {
		return OptionExpiryCutObj.class;
	}

	public static class OptionExpiryCutObj extends RefDataObj {
		private String shortName;
		private String description;

		@Override
		public String key() {
			return shortName;
		}

		public String getShortName() {
			return shortName;
		}

		public String getDescription() {
			return description;
		}

		/** Equal for one cut. */
		@Override
		public boolean equals(Object o) {
			return o instanceof OptionExpiryCutObj && java.util.Objects.equals(shortName, ((OptionExpiryCutObj) o).shortName);
		}

		/**
		 * Hashes the short name alone, matching equals, so two cuts with the same short name, null
		 * included, are equal and share a hash.
		 */
		@Override
		public int hashCode() {
			return java.util.Objects.hashCode(shortName);
		}
	}
}
