/*
 * Maps each dealing code to a participant id in one shared store. decodeMessage reads a message of
 * type 21052 into a DealingCodeObj, kept when process accepts it, and encodeMessage writes the
 * code and id back under tags 5900 and 5901. instance() builds the store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Dealing codes, keyed by code, each with the id of the participant that deals under it; message
 * 21052.
 */
public class DealingCodes extends GenericRefDataBase<DealingCodes.DealingCodeObj> {

	private static DealingCodes instanceobj;

	private DealingCodes() {
		super("DealingCodes");
	}

	public static DealingCodes instance() {
		if (instanceobj == null)
			instanceobj = new DealingCodes();
		return instanceobj;
	}

	@Override
	public DealingCodeObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21052)
			return null;
		DealingCodeObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5900:
				obj.code = intern(parser.valueAsString());
				break;
			case 5901:
				// Read as a long; a message without tag 5901 leaves the id at 0.
				obj.participantId = decodeLong(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		DealingCodeObj obj = (DealingCodeObj) refobj;
		builder.clear((short) 21052);
		builder.put((short) 5900, obj.code);
		builder.put((short) 5901, obj.participantId);
		return true;
	}

	@Override
	public DealingCodeObj createObject() {
		return new DealingCodeObj();
	}

	@Override
	protected Class<DealingCodeObj> getStoredClass() {
		return DealingCodeObj.class;
	}

	public static class DealingCodeObj extends RefDataObj {
		private String code;
		private long participantId;

		@Override
		public String key() {
			// The code is the key; passing getParticipantId() to
			// LegalEntities.findDefaultByParticipantId then reaches the participant's default
			// entity.
			return code;
		}

		public long getParticipantId() {
			return participantId;
		}
	}
}
