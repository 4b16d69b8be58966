/*
 * Holds currencies by name in one shared store. decodeMessage reads a message of type 21068 into a
 * Currency, kept when process accepts it, and encodeMessage writes its name and BIS flag back.
 * instance() builds the store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Currencies, keyed by ISO code; message 21068.
 */
public class Currencies extends GenericRefDataBase<Currencies.Currency> {

	private static Currencies instanceobj;

	private Currencies() {
		super("Currencies");
	}

	public static Currencies instance() {
		if (instanceobj == null)
			instanceobj = new Currencies();
		return instanceobj;
	}

	@Override
	public Currency decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21068)
			return null;
		Currency obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5780:
				obj.name = intern(parser.valueAsString());
				break;
			case 5781:
				// If tag 5781 is missing, the flag keeps the field's default of false.
				obj.isBisCurr = decodeYesNo(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		Currency obj = (Currency) refobj;
		builder.clear((short) 21068);
		builder.put((short) 5780, obj.name);
		// The flag is written through encodeOptionalYesNo rather than a plain put.
		encodeOptionalYesNo((short) 5781, obj.isBisCurr, builder);
		return true;
	}

	@Override
	public Currency createObject() {
		return new Currency();
	}

	@Override
	protected Class<Currency> getStoredClass() {
		return Currency.class;
	}

	public static class Currency extends RefDataObj {
		private String name;
		private boolean isBisCurr;

		@Override
		public String key() {
			// The name serves as the key, the same way LegalEntities keys its rows by LEI and
			// finds them with get.
			return name;
		}

		public String getName() {
			return name;
		}

		public boolean isBisCurr() {
			return isBisCurr;
		}
	}
}
