package com.mibevo.core.applications.reference;

import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.AdminAssocs;
import com.mibevo.core.referencedata.AdminGroups;
import com.mibevo.core.referencedata.AdminPartyAltIDs;
import com.mibevo.core.referencedata.AdminProperties;
import com.mibevo.core.referencedata.AdminPropertySets;
import com.mibevo.core.referencedata.AdminUsers;
import com.mibevo.core.referencedata.AllocTemplates;
import com.mibevo.core.referencedata.BreakAccounts;
import com.mibevo.core.referencedata.Entitlements;
import com.mibevo.core.referencedata.LegalEntities;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.VenueScopes;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.ByteArray;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Hands each reference-data (group 82) message to the table of its type.
 */
public class DataHelper {

	private static DataHelper instance;

	private final Map<Short, Supplier<RefDataBase>> tables = new HashMap<>();
	private final MessageParser parser = new MessageParser();

	private DataHelper() {
		table(Accounts::instance, 20994);
		table(Participants::instance, 20995);
		table(LegalEntities::instance, 20997);
		table(BreakAccounts::instance, 21005);
		table(AllocTemplates::instance, 21121);
		table(AdminUsers::instance, 21139, 21140);
		table(AdminGroups::instance, 21141);
		table(AdminAssocs::instance, 21143, 21144);
		table(AdminPartyAltIDs::instance, 21145);
		table(AdminPropertySets::instance, 21147);
		table(AdminProperties::instance, 21149);
		table(Entitlements::instance, 21151);
		table(VenueScopes::instance, 21153);
	}

	private void table(Supplier<RefDataBase> table, int... types) {
		for (int type : types)
			tables.put((short) type, table);
	}

	public static synchronized DataHelper instance() {
		if (instance == null)
			instance = new DataHelper();
		return instance;
	}

	/** The message from the buffer's position. */
	public RefDataObj parseMessage(ByteArray msg) {
		parser.setBuffer(msg);
		return parseMessage(parser);
	}

	/**
	 * The message in the parser, which is at its first field.
	 * @return the row decoded, null when no table takes it or the table does not keep it
	 */
	public RefDataObj parseMessage(MessageParser parser) {
		Supplier<RefDataBase> table = tables.get(parser.getMsgType());
		return table == null ? null : table.get().decodeMessage(parser);
	}
}
