/*
 * Reads the provider ids once at construction and gives each a new BaseFixOptionGatewayResolver.
 * The setters then push break-account support to every source and SEF support to one.
 */
package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.applications.gateways.fix.options.BaseFixOptionGatewayResolver;
import com.mibevo.core.data.DatabaseDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * One auto-quote source per provider of the option_providers table, by provider id, with what
 * each supports.
 */
public class ProviderResolverFactory {

	/**
	 * Keyed by provider id; a duplicate id in the table replaces the earlier source.
	 */
	private final Map<Long, OptionOrderAutoQuoteSource> sources = new HashMap<Long, OptionOrderAutoQuoteSource>();

	public ProviderResolverFactory(DatabaseDataSource dds) throws SQLException {
		// The finally block returns the connection even when the query fails, and the SQLException
		// still leaves the constructor.
		Connection conn = dds.getConnection();
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT provider_id FROM option_providers")) {
			while (rs.next())
				sources.put(rs.getLong(1), new BaseFixOptionGatewayResolver());
		} finally {
			dds.returnConnection(conn);
		}
	}

	/**
	 * Applies to every loaded provider alike.
	 */
	public void setSupportBreakAccount(boolean enabled) {
		for (OptionOrderAutoQuoteSource source : sources.values())
			source.setSupportBreakAccounts(enabled);
	}

	/** Ignored for a provider that the database does not have. */
	public void setSupportSEF(long providerId, boolean enabled) {
		OptionOrderAutoQuoteSource source = sources.get(providerId);
		if (source != null)
			source.setSupportSEF(enabled);
	}

	/**
	 * Counts the distinct provider ids read.
	 */
	public int numOfProviders() {
		return sources.size();
	}
}
