/*
 * Holds the legal entities of participants by LEI and exposes each one as an SEFEntity.
 * decodeMessage reads a message of type 20997 into a LegalEntityObj, kept when process accepts it,
 * and encodeMessage writes all eight fields back under tags 5600 to 5607. findByLei looks a row up
 * by key, while findDefaultByParticipantId scans every row from getAll() for the participant's row
 * flagged as default. instance() builds the single store on its first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.sef.model.SEFEntity;

/**
 * The legal entities of participants, keyed by LEI, one of them each participant's default;
 * message 20997.
 */
public class LegalEntities extends GenericRefDataBase<LegalEntities.LegalEntityObj> {

	private static LegalEntities instanceobj = null;

	private LegalEntities() {
		super("LegalEntities");
	}

	public static LegalEntities instance() {
		if (instanceobj == null)
			instanceobj = new LegalEntities();
		return instanceobj;
	}

	/**
	 * This works because the key() of each row is its LEI.
	 */
	public LegalEntityObj findByLei(String lei) {
		return get(lei);
	}

	/** The participant's default legal entity, or null. */
	public LegalEntityObj findDefaultByParticipantId(long participantId) {
		for (RefDataObj row : getAll()) {
			LegalEntityObj obj = (LegalEntityObj) row;
			// Both the participant id and the default flag must match, and the first such row that
			// getAll() yields is returned; a participant with no default row gives null even when
			// it has other rows.
			if (obj.participantId == participantId && obj.isDefault)
				return obj;
		}
		return null;
	}

	@Override
	public LegalEntityObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 20997)
			return null;
		LegalEntityObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5600:
				obj.lei = intern(parser.valueAsString());
				break;
			case 5601:
				obj.participantId = decodeLong(parser);
				break;
			case 5602:
				// Flags read with decodeYesNo stay false when their tag is absent.
				obj.isDefault = decodeYesNo(parser);
				break;
			case 5603:
				obj.subjectToDFA = decodeYesNo(parser);
				break;
			case 5604:
				obj.sefMember = decodeYesNo(parser);
				break;
			case 5605:
				obj.endUserExemption = decodeYesNo(parser);
				break;
			case 5606:
				// The MTF and off-venue flags are read with decodeOptionalYesNo into Boolean
				// fields, so an absent tag leaves them null rather than false.
				obj.mtfMember = decodeOptionalYesNo(parser);
				break;
			case 5607:
				obj.offVenueMember = decodeOptionalYesNo(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		LegalEntityObj obj = (LegalEntityObj) refobj;
		builder.clear((short) 20997);
		builder.put((short) 5600, obj.lei);
		builder.put((short) 5601, obj.participantId);
		// All six flags are written through encodeOptionalYesNo, the four primitive ones as well
		// as the two that may be null.
		encodeOptionalYesNo((short) 5602, obj.isDefault, builder);
		encodeOptionalYesNo((short) 5603, obj.subjectToDFA, builder);
		encodeOptionalYesNo((short) 5604, obj.sefMember, builder);
		encodeOptionalYesNo((short) 5605, obj.endUserExemption, builder);
		encodeOptionalYesNo((short) 5606, obj.mtfMember, builder);
		encodeOptionalYesNo((short) 5607, obj.offVenueMember, builder);
		return true;
	}

	@Override
	public LegalEntityObj createObject() {
		return new LegalEntityObj();
	}

	@Override
	protected Class<LegalEntityObj> getStoredClass() {
		return LegalEntityObj.class;
	}

	public static class LegalEntityObj extends RefDataObj implements SEFEntity {
		private String lei;
		private long participantId;
		private boolean isDefault;
		private boolean subjectToDFA;
		private boolean sefMember;
		private boolean endUserExemption;
		/**
		 * Boolean rather than boolean, so that an unset value can be told apart from false.
		 */
		private Boolean mtfMember;
		private Boolean offVenueMember;

		@Override
		public String key() {
			return lei;
		}

		@Override
		public String getLEI() {
			return lei;
		}

		public long getParticipantId() {
			return participantId;
		}

		public boolean isDefault() {
			return isDefault;
		}

		@Override
		public boolean isSubjectToDFA() {
			return subjectToDFA;
		}

		@Override
		public boolean isSEFMember() {
			return sefMember;
		}

		@Override
		public boolean isEndUserExemption() {
			return endUserExemption;
		}

		/** null when not set */
		public Boolean isMtfMember() {
			return mtfMember;
		}

		/** null when not set */
		public Boolean isOffVenueMember() {
			return offVenueMember;
		}

		@Override
		public String toString() {
			// Unset MTF and off-venue flags print as null, e.g. L1 participant:5 default:true
			// DFA:false SEF:true EUE:false MTF:null offVenue:null.
			return lei + " participant:" + participantId + " default:" + isDefault + " DFA:" + subjectToDFA
					+ " SEF:" + sefMember + " EUE:" + endUserExemption + " MTF:" + mtfMember + " offVenue:"
					+ offVenueMember;
		}
	}
}
