/*
 * Loads the latest provider quotes, or indicative quotes, for RFQ orders from one of four quote
 * tables, chosen by two flags: whether the RPT or ORION schema is in use, and whether indicative
 * quotes are wanted. A caller first prepares a statement, either from search criteria or for one
 * trade key, and then runs it with the matching run method. Each quote row is joined to LEGS to
 * get its leg id, matched to an RFQOrder, and turned into an RFQLegQuote. That leg quote is
 * attached either to the order's per-provider quote or to its single indicative quote. The two
 * schemas differ in key type (string against long), join columns, amend sequence handling and the
 * spelling of some columns.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.LoggableSelectStatement;
import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.CashTradePrimaryKey;
import com.mibevo.core.oms2.RFQLegQuote;
import com.mibevo.core.oms2.RFQOrder;
import com.mibevo.core.oms2.RFQQuote;
import com.mibevo.core.search.db.DBSearchCriteria;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Strings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class TradeLastQuotesDBHelper {
	/**
	 * Tag passed to executeQuery and used as the logger source for every message here.
	 */
	private static final String appName = "TradeLastQuotesDBHelper";

	/**
	 * Alias of the quote table in every query. Rows are read back under pfx, so the select
	 * fragments must expose each column as alias, underscore, column name (for example
	 * Q_PROVIDER_NAME).
	 */
	private static final String tableAlias = "Q";
	private static final String pfx = tableAlias + "_";
	
	/**
	 * The four quote tables; getTableName picks one from the two flags.
	 */
	private static final String tableNameRpt = "TM_LAST_1102";
	private static final String tableNameOrion  = "TRADE_LAST_QUOTES";
	private static final String tableNameIqRpt = "TM_LAST_1102_MIBEVO_IQ";
	private static final String tableNameIqOrion  = "TRADE_LAST_QUOTES_MIBEVO_IQ";
	
	// columns in common across Last Quotes (/ Indicative Quotes) RPT / ORION tables
	private static final String[] lastQuotesColsRpt = {
			/*	0 */ "TRADE_GTMSID",
			/*	1 */ "PROVIDER_NAME",
			/*	2 */ "VALUE_DATE",
			/*	3 */ "BID_SPOT_RATE",
			/*	4 */ "BID_FORWART_PTS", // NB differs from ORION
			/*	5 */ "BID_ALL_IN_RATE",
			/*	6 */ "ASK_SPOT_RATE",
			/*	7 */ "ASK_FORWART_PTS", // NB differs from ORION
			/*	8 */ "ASK_ALL_IN_RATE",
			/*	9 */ "CONTRA_AMT",
			/* 10 */ "DIFF_CURRENCY",
			/* 11 */ "DIFF_AMOUNT",
			/* 12 */ "MID_RATE"
		};				
			
	/**
	 * ORION last-quote columns, spelled FORWARD where the RPT last-quote table has FORWART;
	 * unmarshalTradeLastQuotesColumns must read the same spelling as the table it queried.
	 */
	private static final String[] lastQuotesColsOrion = {
			/*	0 */ "TRADE_GTMSID",
			/*	1 */ "PROVIDER_NAME",
			/*	2 */ "VALUE_DATE",
			/*	3 */ "BID_SPOT_RATE",
			/*	4 */ "BID_FORWARD_PTS", // NB differs from RPT
			/*	5 */ "BID_ALL_IN_RATE",
			/*	6 */ "ASK_SPOT_RATE",
			/*	7 */ "ASK_FORWARD_PTS", // NB differs from RPT
			/*	8 */ "ASK_ALL_IN_RATE",
			/*	9 */ "CONTRA_AMT",
			/* 10 */ "DIFF_CURRENCY",
			/* 11 */ "DIFF_AMOUNT",
			/* 12 */ "MID_RATE"
		};	
	
	// columns for indicative quotes
    private static final String[] indicativeQuotesColsRpt = {
    	    /*	0 */ "TRADE_GTMSID",
    	    /*	1 */ "PROVIDER_NAME",
    	    /*	2 */ "VALUE_DATE",
    	    /*	3 */ "BID_SPOT_RATE",
    	    /*	4 */ "BID_FORWARD_PTS",
    	    /*	5 */ "BID_ALL_IN_RATE",
    	    /*	6 */ "ASK_SPOT_RATE",
    	    /*	7 */ "ASK_FORWARD_PTS",
    	    /*	8 */ "ASK_ALL_IN_RATE",
    	    /*	9 */ "CONTRA_AMT",
    	    /* 10 */ "DIFF_CURRENCY",
    	    /* 11 */ "DIFF_AMOUNT",
    	    /* 12 */ "MID_RATE"
    	};		
	
	/**
	 * ORION indicative columns are identical to the ORION last-quote columns; the RPT indicative
	 * list above also uses the FORWARD spelling.
	 */
	private static final String[] indicativeQuotesColsOrion = {
	    /*	0 */ "TRADE_GTMSID",
	    /*	1 */ "PROVIDER_NAME",
	    /*	2 */ "VALUE_DATE",
	    /*	3 */ "BID_SPOT_RATE",
	    /*	4 */ "BID_FORWARD_PTS", // NB differs from RPT
	    /*	5 */ "BID_ALL_IN_RATE",
	    /*	6 */ "ASK_SPOT_RATE",
	    /*	7 */ "ASK_FORWARD_PTS", // NB differs from RPT
	    /*	8 */ "ASK_ALL_IN_RATE",
	    /*	9 */ "CONTRA_AMT",
	    /* 10 */ "DIFF_CURRENCY",
	    /* 11 */ "DIFF_AMOUNT",
	    /* 12 */ "MID_RATE"
	};	
	
	/**
	 * Select fragments are built once at class load, each from a single column array.
	 */
	private static final String selectTradeLastQuotesColsRpt   = SQLSelectColumnList.createSelectSQLFragment(tableAlias, new String[][] {lastQuotesColsRpt});
	private static final String selectTradeLastQuotesColsOrion = SQLSelectColumnList.createSelectSQLFragment(tableAlias, new String[][] {lastQuotesColsOrion});
	
	private static final String selectTradeIndicativeQuotesColsRpt   = SQLSelectColumnList.createSelectSQLFragment(tableAlias, new String[][] {indicativeQuotesColsRpt});
	private static final String selectTradeIndicativeQuotesColsOrion = SQLSelectColumnList.createSelectSQLFragment(tableAlias, new String[][] {indicativeQuotesColsOrion});
	
	/**
	 * RPT ordering adds L.TRADE_AMEND_SEQ after the trade id, so rows of one trade come grouped by
	 * amendment, then by provider, then by leg.
	 */
	private static final String selectOrderBySQLRpt = " ORDER BY " + tableAlias + "."   + "TRADE_GTMSID" + 
													    ", " + "L" + "." + "TRADE_AMEND_SEQ" + 
													    ", " + tableAlias + "." + "PROVIDER_NAME" +
													    ", " + "L" + "." + "LEG_ID";
	
	/**
	 * ORION LEGS carry no amend sequence here, so ordering is trade id, provider, leg.
	 */
	private static final String selectOrderBySQLOrion = " ORDER BY " + tableAlias + "."   + "TRADE_GTMSID" + 
														", " + tableAlias + "." + "PROVIDER_NAME" +
														", " + "L" + "." + "LEG_ID";
	
	/**
	 * Joins the RPT quote table to LEGS on the trade id and on a VALUE_DATE the quote table holds
	 * as yyyymmdd text, converted with TO_DATE. L.LEG_ID and L.TRADE_AMEND_SEQ are aliased with
	 * the L_ prefix that unmarshalLegQuote and unmarshalAmendSequence read. The SQL ends inside
	 * the WHERE clause, so callers append further conditions with " AND ".
	 */
	private static final String getSelectTradeLastQuotesColsRptSQL(boolean isIndicativeQuotes) {
		final boolean isRPT = true;
		final String tableName = getTableName(isRPT, isIndicativeQuotes);
		return "SELECT " + (isIndicativeQuotes ? selectTradeIndicativeQuotesColsRpt : selectTradeLastQuotesColsRpt) +
					   ", " + "L" + ".LEG_ID AS " + "L_" + "LEG_ID" +
					   ", " + "L" + ".TRADE_AMEND_SEQ AS " + "L_" + "TRADE_AMEND_SEQ" +
				" FROM " + tableName + " " + tableAlias + ", LEGS " + "L" + 
				" WHERE " + "L" + "." + "TRADE_GTMSID" + " = " + tableAlias + ".TRADE_GTMSID" +
				  " AND " + "L" + "."   + "VALUE_DATE"    + " = TO_DATE(" + tableAlias + ".VALUE_DATE, 'yyyymmdd')";
	}	
	
	/**
	 * ORION join uses L.OTID against the quote's TRADE_GTMSID and compares VALUE_DATE directly. No
	 * amend sequence is selected, which unmarshalAmendSequence allows for by not reading one.
	 */
	private static final String getSelectTradeLastQuotesColsOrionSQL(boolean isIndicativeQuotes) {
		final boolean isRPT = false;
		final String tableName = getTableName(isRPT, isIndicativeQuotes);
		return "SELECT " + (isIndicativeQuotes ? selectTradeIndicativeQuotesColsOrion : selectTradeLastQuotesColsOrion) +
					   ", " + "L" + ".LEG_ID AS " + "L_" + "LEG_ID" +
				" FROM " + tableName + " " + tableAlias + ", LEGS " + "L" +  
				" WHERE " + "L" + "."   + "OTID"       + " = " + tableAlias + "." + "TRADE_GTMSID" +
				  " AND " + "L" + "."   + "VALUE_DATE" + " = " + tableAlias + "." + "VALUE_DATE";
	}	
	
	/**
	 * RPT binds two parameters on the LEGS columns (trade id, then amend sequence); ORION binds
	 * one on the quote table's trade id. runSelectTradeLastQuotesByTradePK must set them in this
	 * order.
	 */
	private static final String getSelectTradeLastQuotesColsByTradePkSQL(boolean isRPT, boolean isIndicativeQuotes) {
		if (isRPT)
			return getSelectTradeLastQuotesColsRptSQL(isIndicativeQuotes)   + " AND " +  
				   "L" + "." + "TRADE_GTMSID" + "    = ? "  + " AND " +
				   "L" + "." + "TRADE_AMEND_SEQ" + " = ? " 	+
				   selectOrderBySQLRpt;
		
		return getSelectTradeLastQuotesColsOrionSQL(isIndicativeQuotes) + " AND " + 
					tableAlias + "." + "TRADE_GTMSID" + " = ? " +
					selectOrderBySQLOrion;
	}

	/**
	 * Example: isRPT true and isIndicativeQuotes false give TM_LAST_1102; both false give
	 * TRADE_LAST_QUOTES.
	 */
	private static String getTableName(boolean isRPT, boolean isIndicativeQuotes) {
		if (isRPT)
			return isIndicativeQuotes ? tableNameIqRpt : tableNameRpt;
			
		return isIndicativeQuotes ? tableNameIqOrion : tableNameOrion;
	}
	
	
	/**
	 * Keeps only quote rows whose trade id is returned by a subquery over TRADE, LEGS and
	 * REQUIREMENTS, joined and filtered by TradeDBHelper from the criteria. The RPT subquery also
	 * lists the order association table and selects T.GTMSID; the ORION one selects T.OTID. The
	 * inner FROM reuses alias L, which inside the subquery names its own LEGS.
	 */
	public static LoggableSelectStatement getSelectTradeLastQuotesByCriteriaPS(Connection conn, DBSearchCriteria cashTradeCriteria, boolean isRPT, boolean isIndicativeQuotes) throws SQLException {					
		final String tableName = getTableName(isRPT, isIndicativeQuotes);
		
		
		if (isRPT) {
			final String sql = getSelectTradeLastQuotesColsRptSQL(isIndicativeQuotes) + " AND " + 
								tableAlias + "." + "TRADE_GTMSID" + " IN " + "(" +
								" SELECT " + "T" + ".GTMSID " + 
								 " FROM " + "TRADE T, LEGS L, REQUIREMENTS R, INTERNAL_EXTERNAL_ORDER_ASSOC IEOA_INT" + 
								" WHERE " + TradeDBHelper.getJoinTradeWithChildren(isRPT) + 
								  " AND " + TradeDBHelper.getCashTradeCriteriaWhereClause(cashTradeCriteria, isRPT) +
								" ) " +
								selectOrderBySQLRpt;
			return LoggableSelectStatement.prepare(conn, tableName, sql);		
		}
		
		// isRPT == FALSE
		final String sql = getSelectTradeLastQuotesColsOrionSQL(isIndicativeQuotes) + " AND " + 
							 tableAlias + "." + "TRADE_GTMSID" + " IN " + " ( " +  
							 " SELECT " + "T" + ".OTID " + 
							 " FROM " + "TRADE T, LEGS L, REQUIREMENTS R" + 
							" WHERE " + TradeDBHelper.getJoinTradeWithChildren(isRPT) + 
							  " AND " + TradeDBHelper.getCashTradeCriteriaWhereClause(cashTradeCriteria, isRPT) + ") " + 
						    selectOrderBySQLOrion; 
		return LoggableSelectStatement.prepare(conn, tableName, sql);					
	}

	/**
	 * Runs a criteria statement and fills the orders in orderMap, keyed by trade id and amend
	 * sequence. For ORION the amend sequence is always 0, so the map keys must use 0 for lookups
	 * to hit. Rows whose key is absent, or whose order is not an RFQOrder, are skipped without
	 * notice.
	 */
	public static void runSelectLastQuotesByCriteria(
			LoggableSelectStatement ps,
			boolean isRPT,
			boolean isIndicativeQuotes,
			Map<CashTradePrimaryKey, BaseOrder> orderMap			
			) throws SQLException {
		CashTradePrimaryKey key;
		BaseOrder cashTrade;
		RFQOrder rfqOrder;
		int rowCount = 0;
			
		ResultSet rs = ps.executeQuery(appName);
		while (rs.next()) {
			++rowCount;
					
			// A null key column throws IllegalArgumentException, which ends the whole loop rather
			// than skipping the row.
			String gtmsId = unmarshalTradeKeyColumn(rs, pfx, isRPT);
			int amendSeq  = unmarshalAmendSequence (rs, "L_", isRPT);		
			key = new CashTradePrimaryKey(gtmsId, amendSeq);					
			cashTrade = orderMap.get(key);
				
			if (cashTrade == null || !(cashTrade instanceof RFQOrder)) continue;
				
			rfqOrder = (RFQOrder)cashTrade;			
			// The order's leg count is the upper bound for leg ids accepted by unmarshalLegQuote.
			int numLegs = cashTrade.numLegs();
			
			unmarshalLegQuote(isRPT, isIndicativeQuotes, rfqOrder, numLegs, rs);
		}
			
		// The row count is only logged when statement tracing is on.
		if (LoggableSelectStatement.isTrace()) {
			Logger.debug(appName, "SQL Execution returned", rowCount, "rows");
		}
	}		
	
	/**
	 * The returned statement has parameters; it can be reused for several trades by calling
	 * runSelectTradeLastQuotesByTradePK with each key.
	 */
	public static LoggableSelectStatement getSelectTradeLastQuotesByTradePkPS(
			Connection conn, boolean isRPT, boolean isIndicativeQuotes) throws SQLException {
			final String tableName = getTableName(isRPT, isIndicativeQuotes);
			return LoggableSelectStatement.prepare(conn, tableName, getSelectTradeLastQuotesColsByTradePkSQL(isRPT, isIndicativeQuotes));
	}
			
	/**
	 * Binds the key as numbered in the by-key SQL: a string id and amend sequence for RPT, or the
	 * id as a long for ORION. Every row is added to rfqOrder in place, and the method then returns
	 * null.
	 */
	public static Set<String> runSelectTradeLastQuotesByTradePK(
			LoggableSelectStatement ps,
			CashTradePrimaryKey pk, 
			boolean isRPT,
			boolean isIndicativeQuotes,
			RFQOrder rfqOrder,
			int numLegs) throws SQLException {		
		
		if (isRPT) {
			ps.setString(1, "TRADE_GTMSID", pk.getGtmsId());
			ps.setInt(2, "AMEND_SEQ", pk.getAmendSeq());
		} else {
			ps.setLong(1, "TRADE_GTMSID", pk.getGtmsIdLong());
		}
					
		ResultSet rs = ps.executeQuery(appName);
		while (rs.next()) {
			unmarshalLegQuote(isRPT, isIndicativeQuotes, rfqOrder, numLegs, rs);								
		}			
			
		return null;
	}		
	
	/**
	 * Converts one row into a leg quote on rfqOrder. Rows with an empty provider or a null leg id
	 * are ignored. A leg id at or past numLegs is logged and dropped; for example, with numLegs 2,
	 * leg id 2 is rejected.
	 */
	private static void unmarshalLegQuote(
			boolean isRPT, 
			boolean isIndicativeQuotes, 
			RFQOrder rfqOrder,
			int numLegs,
			final ResultSet rs) throws SQLException {
		
		String providerName = rs.getString(pfx + "PROVIDER_NAME");
		long longLegId = rs.getLong("L_" + "LEG_ID");
		// wasNull must follow getLong at once, since a NULL reads as 0 and 0 is a valid leg id.
		boolean isNullLegId = rs.wasNull(); 		
				
		if (Strings.isNullOrEmpty(providerName) || isNullLegId) return;

		// Narrowing to int keeps the low 32 bits; leg ids in int range pass unchanged.
		int legId = new Long(longLegId).intValue();			
		if (legId >= numLegs) {
			Logger.error(appName, "Error populating TradeLastQuotes:", isIndicativeQuotes ? "(IQ)" : "", "for LegId:", legId, "(RFQOrder:", rfqOrder.getRptGtmsId(), "only has", numLegs, "legs)");
			return;
		}
		
		// *** replace RFQ provider 'full' names with short names ***
		if (providerName.equals(rfqOrder.getProviderGroupFullName()))
			providerName = rfqOrder.getProvider();
		
		// Indicative quotes share one RFQQuote per order, created on the first row and named after
		// that row's provider; rows from any later provider still land in it.
		if (isIndicativeQuotes) {
			RFQQuote indicativeQuote = rfqOrder.getIndicativeQuote();
			if (indicativeQuote == null) {
				indicativeQuote = new RFQQuote(providerName, numLegs);
				rfqOrder.setIndicativeQuote(indicativeQuote);
			}
			RFQLegQuote legQuote = unmarshalTradeLastQuotesColumns(rs, pfx, isRPT, isIndicativeQuotes);
			indicativeQuote.setLatestQuote(legQuote, legId);
		} else {
			// Last quotes get one RFQQuote per provider, created the first time that provider
			// appears for this order, sized to numLegs.
			RFQQuote rfqQuote = rfqOrder.getProviderRFQ(providerName);
			if (rfqQuote == null) {
				rfqQuote = new RFQQuote(providerName, numLegs);
				rfqOrder.addProvider(providerName, rfqQuote);
			}					
			
			RFQLegQuote legQuote = unmarshalTradeLastQuotesColumns(rs, pfx, isRPT, isIndicativeQuotes);
			rfqQuote.setLatestQuote(legQuote, legId);
		}					
	}	

	/**
	 * Returns the trade id as text in both schemas. RPT rejects an empty string as well as null.
	 * ORION reads a long and checks wasNull because NULL reads as 0; for example, 12345 becomes
	 * "12345".
	 */
	private static String unmarshalTradeKeyColumn(final ResultSet rs, final String tablePrefix, final boolean isRPT) throws SQLException {		
		String gtmsId;
		
		if (isRPT) {
			final String colName = "TRADE_GTMSID";
			gtmsId = rs.getString(tablePrefix + colName);
	    	if (Strings.isNullOrEmpty(gtmsId))
	    		throw new IllegalArgumentException("Null Column: " + colName + " in RPT Table: " + tableNameRpt);
	    	return gtmsId;
		}
		
		final String colName = "TRADE_GTMSID";
		long otid = rs.getLong(tablePrefix + colName);
		if (rs.wasNull())
			throw new IllegalArgumentException("Null Column: " + colName + " in ORION Table: " + tableNameOrion);
		
		return Long.toString(otid);
	}
	
	/**
	 * For RPT it reads the amend sequence from the LEGS column under the given prefix and throws
	 * on NULL. For ORION it reads nothing and returns 0.
	 */
	public static int unmarshalAmendSequence(
			final ResultSet rs, 
			final String tablePrefix, 
			final boolean isRPT) throws SQLException {
		int amendSeq = 0;
		
		if (isRPT) {
			final String colName = "TRADE_AMEND_SEQ";
			amendSeq = rs.getInt(tablePrefix + colName);
			if (rs.wasNull())
				throw new IllegalArgumentException("Null Column: " + colName + " in RPT LEGS Table");			
		}
		
		return amendSeq;
	}	
	
	// ================================
	// Populate Trade Last Quotes
	// ================================
    private static RFQLegQuote unmarshalTradeLastQuotesColumns(final ResultSet rs, final String tablePrefix, boolean isRPT, boolean isIndicativeQuotes) throws SQLException {
    	// Each field is set only when its column is non-empty; absent values stay at whatever a
    	// new RFQLegQuote holds.
    	RFQLegQuote legQuote = new RFQLegQuote();
    	String colName;
    	    							
    	if (isRPT) {    // RPT quotes
    		colName = "BID_SPOT_RATE";
	    	String bidSpotRate = rs.getString(tablePrefix + colName);			    	
	    	if (!Strings.isNullOrEmpty(bidSpotRate)) {
	    		legQuote.setBidSpotRate(new FXAPrice(bidSpotRate));
	    	}
	    	
	    	// Only the RPT last-quote table spells this FORWART; the RPT indicative table uses
	    	// FORWARD. For example, isRPT true and isIndicativeQuotes false read
	    	// Q_BID_FORWART_PTS.
	    	colName = isIndicativeQuotes ? "BID_FORWARD_PTS" : "BID_FORWART_PTS";
	    	String bidFwdPoints = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(bidFwdPoints)) {
	    		legQuote.setBidFwdPoints(new FXAPrice(bidFwdPoints));
	    	}
	    	
	    	colName = "BID_ALL_IN_RATE";
	    	String bidAllInRate = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(bidAllInRate)) {
	    		legQuote.setBidAllInRate(new FXAPrice(bidAllInRate));
	    	}
	    	
	    	colName = "ASK_SPOT_RATE";
	    	String askSpotRate = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(askSpotRate)) {
	    		legQuote.setAskSpotRate(new FXAPrice(askSpotRate));
	    	}

	    	colName = isIndicativeQuotes ? "ASK_FORWARD_PTS" : "ASK_FORWART_PTS";
	    	String askFwdPoints = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(askFwdPoints)) {
	    		legQuote.setAskFwdPoints(new FXAPrice(askFwdPoints));
	    	}

	    	colName = "ASK_ALL_IN_RATE";
	    	String askAllInRate = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(askAllInRate)) {
	    		legQuote.setAskAllInRate(new FXAPrice(askAllInRate));
	    	}
	    	
	    	// The difference currency is kept as raw text; every other field is parsed into an
	    	// FXAPrice.
	    	colName = "DIFF_CURRENCY";
	    	String diffCurrency = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(diffCurrency)) {
	    		legQuote.setDiffCurrency(diffCurrency);
	    	}
	    	
	    	colName = "DIFF_AMOUNT";
	    	String diffAmount = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(diffAmount)) {
	    		legQuote.setDiffAmount(new FXAPrice(diffAmount));
	    	}

	    	colName = "MID_RATE";
	    	String midRate = rs.getString(tablePrefix + colName);
	    	if (!Strings.isNullOrEmpty(midRate)) {
	    		legQuote.setMidRate(new FXAPrice(midRate));
	    	}
		} else {
			// Both ORION tables use the FORWARD spelling, so the indicative flag is not consulted
			// on this branch.
			String bidSpotRate = rs.getString(tablePrefix + "BID_SPOT_RATE");
			if (!Strings.isNullOrEmpty(bidSpotRate))
				legQuote.setBidSpotRate(new FXAPrice(bidSpotRate));
			
			String bidFwdPoints = rs.getString(tablePrefix + "BID_FORWARD_PTS");
			if (!Strings.isNullOrEmpty(bidFwdPoints))
				legQuote.setBidFwdPoints(new FXAPrice(bidFwdPoints));

			String bidAllInRate = rs.getString(tablePrefix + "BID_ALL_IN_RATE");
			if (!Strings.isNullOrEmpty(bidAllInRate))
				legQuote.setBidAllInRate(new FXAPrice(bidAllInRate));

			String askSpotRate = rs.getString(tablePrefix + "ASK_SPOT_RATE");
			if (!Strings.isNullOrEmpty(askSpotRate))
				legQuote.setAskSpotRate(new FXAPrice(askSpotRate));

			String askFwdPoints = rs.getString(tablePrefix + "ASK_FORWARD_PTS");
			if (!Strings.isNullOrEmpty(askFwdPoints))
				legQuote.setAskFwdPoints(new FXAPrice(askFwdPoints));
			
			String askAllInRate = rs.getString(tablePrefix + "ASK_ALL_IN_RATE");
			if (!Strings.isNullOrEmpty(askAllInRate))
				legQuote.setAskAllInRate(new FXAPrice(askAllInRate));
			
			String diffCurrency = rs.getString(tablePrefix + "DIFF_CURRENCY");
			if (!Strings.isNullOrEmpty(diffCurrency))
				legQuote.setDiffCurrency(diffCurrency);
			
			String diffAmount = rs.getString(tablePrefix + "DIFF_AMOUNT");
			if (!Strings.isNullOrEmpty(diffAmount))
				legQuote.setDiffAmount(new FXAPrice(diffAmount));
			
			String midRate = rs.getString(tablePrefix + "MID_RATE");
			if (!Strings.isNullOrEmpty(midRate))
				legQuote.setMidRate(new FXAPrice(midRate));
		}

    	// Returned to unmarshalLegQuote, which stores it in the slot for the row's leg id.
    	return legQuote;
    }		
}
