/*
 * Holds named environment values in one shared store. decodeMessage reads a message of type 21054
 * into an EnvPropertiesObj, kept when process accepts it, and encodeMessage writes its name and
 * value back under tags 5770 and 5771. instance() builds the store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Environment properties (GLOBAL_MIFID...), keyed by name; message 21054.
 */
public class EnvProperties extends GenericRefDataBase<EnvProperties.EnvPropertiesObj> {

	private static EnvProperties instanceobj;

	private EnvProperties() {
		super("EnvProperties");
	}

	public static EnvProperties instance() {
		if (instanceobj == null)
			instanceobj = new EnvProperties();
		return instanceobj;
	}

	@Override
	public EnvPropertiesObj decodeMessage(MessageParser parser) {
		// A null parser or a different message type gives null before any tag is read.
		if (parser == null || parser.getMsgType() != 21054)
			return null;
		EnvPropertiesObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5770:
				obj.name = intern(parser.valueAsString());
				break;
			case 5771:
				// Values pass through intern here, unlike AdminProperties values, which are stored
				// as read.
				obj.value = intern(parser.valueAsString());
				break;
			default:
				// Other tags are read past with skipValue and leave no trace on the object.
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		EnvPropertiesObj obj = (EnvPropertiesObj) refobj;
		builder.clear((short) 21054);
		builder.put((short) 5770, obj.name);
		builder.put((short) 5771, obj.value);
		return true;
	}

	@Override
	public EnvPropertiesObj createObject() {
		return new EnvPropertiesObj();
	}

	@Override
	protected Class<EnvPropertiesObj> getStoredClass() {
		return EnvPropertiesObj.class;
	}

	public static class EnvPropertiesObj extends RefDataObj {
		private String name;
		private String value;

		@Override
		public String key() {
			return name;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
