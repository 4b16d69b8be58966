/*
 * Keeps allocation templates as reference data keyed by template ID, and maintains a second index
 * from customer ID to that customer's templates. decodeMessage reads a type-21121 message through
 * the static decodeTag and passes the result to process, while encodeMessage writes it back
 * through the static encode. Both helpers are public and static, so other code can handle the same
 * tags. The onAddition and onDeletion hooks keep templatesByCustomerId in step with the inherited
 * store, and the customer lookups read from that index.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.busutils.AllocationTemplateType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.options.TrueFalse;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.LongMap;
import com.mibevo.core.util.Objects;
import com.mibevo.core.util.UpdatableSet;
import com.mibevo.core.util.collections.Sets;

import java.util.Iterator;
import java.util.Set;

public class AllocTemplates extends GenericRefDataBase<AllocTemplates.AllocTemplatesObj>
{
	private static AllocTemplates instanceobj = null;
	/**
	 * Filled only by onAddition and emptied by onDeletion. A customer's key is removed once its
	 * set becomes empty, so containsKey means at least one template is held for that customer.
	 */
	private LongMap<UpdatableSet<AllocTemplatesObj>> templatesByCustomerId = new LongMap<UpdatableSet<AllocTemplatesObj>>();


	/**
	 * Private, so instance() is the only way to obtain the store.
	 */
	private AllocTemplates()
	{
		super("AllocTemplates");
	}
	
	public static AllocTemplates instance()
	{
		if (instanceobj == null)
		{
			instanceobj = new AllocTemplates();
		}
		return instanceobj;
	}

	/**
	 * Returns null for a null parser, any type other than 21121, or an entry that process rejects.
	 * Otherwise decodeTag applies each tag in the order it arrives.
	 */
	@Override
	public AllocTemplatesObj decodeMessage(MessageParser parser)
	{
		if (parser == null)
		{
			return null;
		}
		if (parser.getMsgType() != 21121)
		{
			return null;
		}
		AllocTemplatesObj entry = createObject(); 

		while (parser.hasNext())
		{
			int tag = parser.nextTag();
			decodeTag( parser, entry, tag );
		}

		if ( ! process(entry) )
		{
			return null;
		}

		return entry;
	}

	/**
	 * Sets one field per tag and skips the value of any unrecognised tag so the parser stays
	 * aligned. Tags 11406 and 29206 both feed the active flag, so when both appear the later one
	 * wins. Tag 5200 is consumed without being stored. Fields never seen keep their defaults, for
	 * example templateId -1 and templateType PCT.
	 */
	public static void decodeTag(MessageParser parser, AllocTemplatesObj allocTemplatesEntry, int tag) {

		switch (tag)
		{
			case 11400:
				allocTemplatesEntry.templateId = decodeLong(parser);
				break;
			case 11401:
				allocTemplatesEntry.customerId = decodeLong(parser);
				break;
			case 11402:
				allocTemplatesEntry.templateName = parser.valueAsString();
				break;
			case 11403:
				allocTemplatesEntry.version = decodeLong(parser);
				break;
			case 11404:
				allocTemplatesEntry.isByLeg = decodeYesNo(parser);
				break;
			case 11405:
				allocTemplatesEntry.templateType = AllocationTemplateType.getEnumByString(parser.valueAsString());
				break;
			case 11406:
			case 29206:
				allocTemplatesEntry.setActive(intern(parser.valueAsString()));
				break;
			case 5200:
				parser.skipValue();
				break;
			default:
				parser.skipValue();
		}
	}
	
	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder)
	{		
		AllocTemplatesObj spObj = (AllocTemplatesObj) refobj;
		builder.clear((short) 21121);
		encode(builder,spObj);
		return true;
	}

	
	/**
	 * Writes the active flag twice, under 11406 and 29206, matching both tags that decodeTag
	 * reads. The template type tag is omitted when the type is null, so decoding that message
	 * leaves the field at its default, PCT.
	 */
	public static void encode(MessageBuilder builder,AllocTemplatesObj spObj) {
		builder.put((short) 11400, spObj.templateId);
		builder.put((short) 11401, spObj.customerId);
		builder.put((short) 11402, spObj.templateName);
		builder.put((short) 11403, spObj.version);
		builder.put((short) 11404, TrueFalse.fromBoolean(spObj.isByLeg).getShortName());
		if(spObj.getTemplateType() != null)
		{
			builder.put((short) 11405, spObj.getTemplateType().getName());
		}
		builder.put((short) 11406, TrueFalse.fromBoolean(spObj.isActive()).getShortName());
		builder.put((short) 29206, TrueFalse.fromBoolean(spObj.isActive()).getShortName());
	}
	
	/**
	 * Calls the inherited hook first, then adds the entry to its customer's set, creating the set
	 * the first time that customer is seen.
	 */
	@Override
	public void onAddition(RefDataObj addedObj) {
		super.onAddition(addedObj);
		if(!(addedObj instanceof AllocTemplatesObj)) {
			return;
		}
		AllocTemplatesObj entry = (AllocTemplatesObj) addedObj;
		if ( ! templatesByCustomerId.containsKey(entry.customerId)) {
			templatesByCustomerId.put(entry.customerId, Sets.<AllocTemplatesObj>newUpdatableSet());
		}
		templatesByCustomerId.get(entry.customerId).add(entry);
	}
	
	/**
	 * Removes the entry from the set of the customer it currently names. When that was the last
	 * template, for example customer 7 holding only template 42, the customer's key is dropped
	 * from the index.
	 */
	@Override
	public void onDeletion(RefDataObj removedObj) {
		super.onDeletion(removedObj);
		if(!(removedObj instanceof AllocTemplatesObj)) {
			return;
		}
		AllocTemplatesObj entry = (AllocTemplatesObj)removedObj;
		UpdatableSet<AllocTemplatesObj> entries = templatesByCustomerId.get(entry.customerId);
		if (entries != null) {
			entries.remove(entry);
			if (entries.isEmpty()) {
				templatesByCustomerId.remove(entry.customerId);
			}
		}
	}

	@Override
	public AllocTemplatesObj createObject() {
		return new AllocTemplatesObj();
	}

	@Override
	protected Class<AllocTemplatesObj> getStoredClass() {
		return AllocTemplatesObj.class;
	}

	/**
	 * Returns null, not an empty set, for a customer with no templates.
	 */
	public Set<AllocTemplatesObj> getAllTemplatesForCustomer(long customerID) {
		return ( templatesByCustomerId.containsKey(customerID) ? templatesByCustomerId.get(customerID).asSet(): null);
	}	
	
	/**
	 * Scans the customer's templates one by one and returns the first whose name equals
	 * templateName exactly, case-sensitive. Returns null when the customer or the name is absent.
	 */
	public AllocTemplatesObj getTemplate(long customerID, String templateName)
	{
		AllocTemplatesObj val = null;
		UpdatableSet<AllocTemplatesObj> templates = templatesByCustomerId.get(customerID);
		if (templates != null) {
			Iterator<AllocTemplatesObj> iterator = templates.iterator();
			while ( iterator.hasNext() ) {
				AllocTemplatesObj t = iterator.next();
				if ( t.getTemplateName().equals(templateName)) {
					val = t;
					break;
				}
			}
		}
		return val;
	}
	
	public AllocTemplatesObj get(long customerId, long templateId){
		// rows are stored under the template id alone (see key()); the customer must match
		AllocTemplatesObj template = this.get( Long.toString( templateId ) );
		// For template 42 stored under customer 9, get(9, 42) returns it, while get(7, 42) returns
		// null.
		return template != null && template.customerId == customerId ? template : null;
	}
	
	/**
	 * One template row. equals and hashCode use templateId alone, matching key(), so two objects
	 * with the same ID compare equal whatever their other fields hold.
	 */
	public static class AllocTemplatesObj extends RefDataObj {
		/**
		 * Stays -1 until tag 11400 is read, so key() gives "-1" for a row decoded without that
		 * tag.
		 */
		private long templateId = -1L;
		private long customerId = 0L;
		private String templateName;
		private long version = 0L;
		private boolean isByLeg = false;
		private AllocationTemplateType templateType = AllocationTemplateType.PCT;
		
		@Override
		public String key() {
			return Long.toString(templateId);
		}

		public long getTemplateId() {
			return this.templateId;
		}

		public void setTemplateId(long templateId) {
			this.templateId = templateId;
		}

		public long getCustomerId() {
			return this.customerId;
		}

		public void setCustomerId(long customerId) {
			this.customerId = customerId;
		}

		public String getTemplateName() {
			return this.templateName;
		}

		public void setTemplateName(String templateName) {
			this.templateName = templateName;
		}

		public long getVersion() {
			return this.version;
		}

		public void setVersion(long version) {
			this.version = version;
		}

		public boolean isByLeg() {
			return this.isByLeg;
		}

		public void setByLeg(boolean isByLeg) {
			this.isByLeg = isByLeg;
		}

		public AllocationTemplateType getTemplateType() {
			return this.templateType;
		}

		public void setTemplateType(AllocationTemplateType templateType) {
			this.templateType = templateType;
		}

		@Override
		public String toString() {
			return "AllocTemplatesObj [templateId=" + templateId
					+ ", customerId=" + customerId + ", templateName="
					+ templateName + ", version=" + version + ", isByLeg="
					+ isByLeg + ", templateType=" + templateType + ", isActive=" + isActive + "]";
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj == this) {
				return true;
			}
			if(obj == null || this.getClass() != obj.getClass()) {
				return false;
			}
			AllocTemplatesObj other = (AllocTemplatesObj)obj;
			return this.templateId == other.templateId;
		}
		
		@Override
		public int hashCode() {
			return Objects.hashCode(templateId);
		}
	}
}
