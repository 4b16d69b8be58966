/*
 * Maps message 20995 to ParticipantObj rows keyed by participant name and encodes them back. It
 * adds two lookups: by name through the keyed store, and by customer name through a scan.
 * GenericRefDataBase holds the rows, and the single instance is created on first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Participants (customers and providers), keyed by name; message 20995.
 */
public class Participants extends GenericRefDataBase<Participants.ParticipantObj> {

	private static Participants instanceobj = null;

	private Participants() {
		super("Participants");
	}

	public static Participants instance() {
		if (instanceobj == null)
			instanceobj = new Participants();
		return instanceobj;
	}

	/**
	 * Works because key() returns the participant name, so the keyed get finds the same row.
	 */
	public ParticipantObj findByName(String name) {
		return get(name);
	}

	/** The participant that stands for the customer of this name, or null. */
	public ParticipantObj findByCustomerName(String customer) {
		// Scans in getAll order and returns the first row whose customer name equals the argument.
		// A null argument never matches, so the result is then null.
		for (RefDataObj row : getAll())
			if (customer != null && customer.equals(((ParticipantObj) row).customerName))
				return (ParticipantObj) row;
		return null;
	}

	/**
	 * Returns null for a null parser or another message type. The id is read with decodeLong,
	 * strings are interned, unknown tags are skipped, and the row is kept only when process
	 * accepts it.
	 */
	@Override
	public ParticipantObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 20995)
			return null;
		ParticipantObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5500:
				obj.name = intern(parser.valueAsString());
				break;
			case 5501:
				obj.id = decodeLong(parser);
				break;
			case 5502:
				obj.customerName = intern(parser.valueAsString());
				break;
			case 5503:
				obj.lei = intern(parser.valueAsString());
				break;
			case 5504:
				obj.financialEntityDefinition = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		ParticipantObj obj = (ParticipantObj) refobj;
		builder.clear((short) 20995);
		builder.put((short) 5500, obj.name);
		builder.put((short) 5501, obj.id);
		builder.put((short) 5502, obj.customerName);
		builder.put((short) 5503, obj.lei);
		builder.put((short) 5504, obj.financialEntityDefinition);
		return true;
	}

	@Override
	public ParticipantObj createObject() {
		return new ParticipantObj();
	}

	@Override
	protected Class<ParticipantObj> getStoredClass() {
		return ParticipantObj.class;
	}

	public static class ParticipantObj extends RefDataObj {
		private String name;
		private long id;
		private String customerName;
		private String lei;
		private String financialEntityDefinition;

		@Override
		public String key() {
			return name;
		}

		public String name() {
			return name;
		}

		public long getId() {
			return id;
		}

		public String getCustomerName() {
			return customerName;
		}

		public String getLEI() {
			return lei;
		}

		public String getFinancialEntityDefinition() {
			return financialEntityDefinition;
		}

		/**
		 * Leaves out financialEntityDefinition: a row with only name P1 and id 12 prints "P1 id:12
		 * customer:null LEI:null".
		 */
		@Override
		public String toString() {
			return name + " id:" + id + " customer:" + customerName + " LEI:" + lei;
		}
	}
}
