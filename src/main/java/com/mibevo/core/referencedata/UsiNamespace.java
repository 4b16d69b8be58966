/*
 * Stores USI namespace rows keyed by namespace, decoded from and encoded to message 21076, each
 * with a SEF flag and an ordering. getFirstNonSefNameSpace scans all stored rows and picks the
 * non-SEF namespace with the lowest ordering.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Unique swap identifier namespaces, for SEF trades or not, keyed by namespace; message 21076.
 */
public class UsiNamespace extends GenericRefDataBase<UsiNamespace.UsiNamespaceObj> {

	private static UsiNamespace instanceobj;

	private UsiNamespace() {
		super("UsiNamespace");
	}

	public static UsiNamespace instance() {
		if (instanceobj == null)
			instanceobj = new UsiNamespace();
		return instanceobj;
	}

	/** The non-SEF namespace first in ordering, or null. */
	public String getFirstNonSefNameSpace() {
		UsiNamespaceObj first = null;
		for (RefDataObj row : getAll()) {
			UsiNamespaceObj obj = (UsiNamespaceObj) row;
			// For example, non-SEF orderings 3 and 1 give the namespace with 1. The strict < keeps
			// the first row met on a tie, and rows come from a hash map, so which of two tied
			// namespaces wins is not fixed.
			if (!obj.isSef && (first == null || obj.ordering < first.ordering))
				first = obj;
		}
		// Returns null when the table is empty or holds only SEF rows.
		return first == null ? null : first.namespace;
	}

	@Override
	public UsiNamespaceObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21076)
			return null;
		UsiNamespaceObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5830:
				obj.namespace = intern(parser.valueAsString());
				break;
			case 5831:
				// Only Y sets the flag; N, any other text or an absent tag leave it false.
				obj.isSef = decodeYesNo(parser);
				break;
			case 5832:
				obj.ordering = decodeInt(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		UsiNamespaceObj obj = (UsiNamespaceObj) refobj;
		builder.clear((short) 21076);
		builder.put((short) 5830, obj.namespace);
		// The boolean autoboxes to a non-null value, so Y or N is always written.
		encodeOptionalYesNo((short) 5831, obj.isSef, builder);
		builder.put((short) 5832, obj.ordering);
		return true;
	}

	@Override
	public UsiNamespaceObj createObject() {
		return new UsiNamespaceObj();
	}

	@Override
	protected Class<UsiNamespaceObj> getStoredClass() {
		return UsiNamespaceObj.class;
	}

	public static class UsiNamespaceObj extends RefDataObj {
		private String namespace;
		private boolean isSef;
		private int ordering;

		@Override
		public String key() {
			return namespace;
		}

		public String getNamespace() {
			return namespace;
		}

		public boolean isSef() {
			return isSef;
		}

		public int getOrdering() {
			return ordering;
		}
	}
}
