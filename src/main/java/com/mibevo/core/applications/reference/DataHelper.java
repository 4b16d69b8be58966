/*
 * Maps each reference-data message type to the table that decodes it, through one lazily built
 * instance. parseMessage looks up the parser's message type and lets that table decode the row.
 * setIgnore switches every registered table at once. A table may answer to several types:
 * UserPreferences, AdminUsers and AdminAssocs each take two.
 */
package com.mibevo.core.applications.reference;

import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.*;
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

	/**
	 * Made on the first call to instance(), which is synchronized so that only one is built.
	 */
	private static DataHelper instance;

	/**
	 * Holds suppliers, so each table's instance() is called when it is used; a type not registered
	 * here makes parseMessage return null.
	 */
	private final Map<Short, Supplier<RefDataBase>> tables = new HashMap<>();
	/**
	 * One parser, reused by every parseMessage(ByteArray) call, which points it at the new buffer
	 * each time.
	 */
	private final MessageParser parser = new MessageParser();

	private DataHelper() {
		table(Accounts::instance, 20994);
		table(Participants::instance, 20995);
		table(LegalEntities::instance, 20997);
		table(BreakAccounts::instance, 21005);
		table(Providers::instance, 21010);
		table(OptionProviders::instance, 21012);
		table(OptionProviderInterfaces::instance, 21014);
		table(ProviderInterfaces::instance, 21016);
		table(OptionProviderRoutingRules::instance, 21018);
		table(ProviderRoutingRules::instance, 21022);
		table(OptionProviderPipData::instance, 21024);
		table(OptionProviderCuts::instance, 21026);
		table(OptionExpiryCuts::instance, 21028);
		table(OptionProviderLocations::instance, 21030);
		table(OptionRFQTimeouts::instance, 21032);
		table(OptionCurrencyPairs::instance, 21036);
		table(OptionStructureTypes::instance, 21038);
		table(OptionUsersProviders::instance, 21040);
		table(ProviderBranches::instance, 21042);
		table(ProvidersAccounts::instance, 21044);
		table(UsersAccounts::instance, 21046);
		table(Customers::instance, 21048);
		table(CustomersUDDs::instance, 21050);
		table(DealingCodes::instance, 21052);
		table(EnvProperties::instance, 21054);
		table(GlobalPreference::instance, 21056);
		table(HolidayCalendars::instance, 21058);
		table(LimitSets::instance, 21060);
		table(LimitSetLimits::instance, 21062);
		table(LimitSetsUsers::instance, 21064);
		table(CCYPairs::instance, 21066);
		table(Currencies::instance, 21068);
		table(CurrencyDates::instance, 21070);
		table(Gateways::instance, 21072);
		table(RouteTable::instance, 21074);
		table(UsiNamespace::instance, 21076);
		table(ProvidersCustomers::instance, 21078);
		table(UserPreferences::instance, 21115, 21116);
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

	/**
	 * Each int is cast to short, and a type registered twice keeps its last table; every type
	 * listed above fits in a short.
	 */
	private void table(Supplier<RefDataBase> table, int... types) {
		for (int type : types)
			tables.put((short) type, table);
	}

	public static synchronized DataHelper instance() {
		if (instance == null)
			instance = new DataHelper();
		return instance;
	}

	/** Switches every table on (false) or off (true). */
	public void setIgnore(boolean ignore) {
		// A table registered under two types is switched twice, with the same result.
		for (Supplier<RefDataBase> table : tables.values())
			table.get().setIgnore(ignore);
	}

	/** The message from the buffer's position, where the buffer is left. */
	public RefDataObj parseMessage(ByteArray msg) {
		// The parser moves the buffer, so the start is saved and restored, leaving the message
		// whole for the next reader.
		int start = msg.position();
		parser.setBuffer(msg);
		RefDataObj obj = parseMessage(parser);
		msg.position(start);
		return obj;
	}

	/**
	 * The message in the parser, which is at its first field.
	 * @return the row decoded, null when no table takes it or the table does not keep it
	 */
	public RefDataObj parseMessage(MessageParser parser) {
		// Keyed by the message type; an unknown type returns null without reading any field.
		Supplier<RefDataBase> table = tables.get(parser.getMsgType());
		return table == null ? null : table.get().decodeMessage(parser);
	}
}
