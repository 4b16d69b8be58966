package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.LoggableSelectStatement;
import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.db.DBSearchCriteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.required;

/**
 * Cash trades from TRADE T, LEGS L and REQUIREMENTS R. RPT keys a trade by GTMSID and AMEND_SEQ
 * (its legs and requirements by TRADE_GTMSID and TRADE_AMEND_SEQ), ORION by OTID.
 */
public class TradeDBHelper {

	private static final String appName = "TradeDBHelper";

	private static final String[] tradeColumns = { "OTID", "GTMSID", "AMEND_SEQ", "BASE_CCY", "TERMS_CCY" };

	private static final String selectTradesWithChildren = "SELECT "
			+ SQLSelectColumnList.concatSQLColumns(SQLSelectColumnList.createSelectSQLFragment("T", tradeColumns),
					LegsDBHelper.getSelectOMSHedgeLegsColumnsSQL(), RequirementsDBHelper.getSelectOMSHedgeRequirementsColsSQL())
			+ " FROM TRADE T, LEGS L, REQUIREMENTS R";

	/** The select list and FROM, no WHERE. */
	public static String getSelectTradesWithChildren(boolean isRPT) {
		return selectTradesWithChildren;
	}

	/** The join of a trade's legs and their requirements, without a leading or trailing AND. */
	public static String getJoinTradeWithChildren(boolean isRPT) {
		if (isRPT)
			return "T.GTMSID = L.TRADE_GTMSID AND T.AMEND_SEQ = L.TRADE_AMEND_SEQ AND L.TRADE_GTMSID = R.TRADE_GTMSID"
					+ " AND L.TRADE_AMEND_SEQ = R.TRADE_AMEND_SEQ AND L.LEG_ID = R.LEG_ID";
		return "T.OTID = L.OTID AND L.OTID = R.OTID AND L.LEG_ID = R.LEG_ID";
	}

	/** Keeps a trade's rows together, in leg and requirement order. */
	public static String getTradeWithChildrenOrderBySQL(boolean isRPT) {
		return isRPT ? " ORDER BY T.GTMSID, T.AMEND_SEQ, L.LEG_ID, R.REQ_ID" : " ORDER BY T.OTID, L.LEG_ID, R.REQ_ID";
	}

	/**
	 * The trades' conditions of the cash criteria (aliases T, L, R), a trade matching when any of
	 * its legs or requirements does; "1 = 1" when there are none.
	 */
	public static String getCashTradeCriteriaWhereClause(DBSearchCriteria criteria, boolean isRPT) {
		List<String> conditions = new ArrayList<>();
		String key = isRPT ? "T.GTMSID" : "T.OTID";
		String trade = criteria.getSQLWhereClause(TradeSearchLevel.TRADE);
		String leg = criteria.getSQLWhereClause(TradeSearchLevel.LEG);
		String req = criteria.getSQLWhereClause(TradeSearchLevel.REQUIREMENT);
		if (!trade.isEmpty())
			conditions.add(trade);
		if (!leg.isEmpty())
			conditions.add(key + " IN (SELECT " + (isRPT ? "L.TRADE_GTMSID" : "L.OTID") + " FROM LEGS L WHERE " + leg + ")");
		if (!req.isEmpty())
			conditions.add(key + " IN (SELECT " + (isRPT ? "R.TRADE_GTMSID" : "R.OTID") + " FROM REQUIREMENTS R WHERE " + req + ")");
		return conditions.isEmpty() ? "1 = 1" : String.join(" AND ", conditions);
	}

	/**
	 * The trades of the rows by GTMSID (RPT) or OTID as text (ORION), in the order read: the
	 * currencies and the first row's leg, and an allocation per row on the notional's side. A
	 * missing key or an unreadable row throws IllegalArgumentException.
	 */
	public static Map<String, BaseTrade> executeSelectMultipleTrades(LoggableSelectStatement ps, boolean isRPT) throws SQLException {
		Map<String, BaseTrade> trades = new LinkedHashMap<>();
		ResultSet rs = ps.executeQuery(appName);
		while (rs.next()) {
			String key = isRPT ? required(rs, "T_GTMSID") : required(rs, "T_OTID");
			BaseTrade trade = trades.get(key);
			if (trade == null) {
				trade = new BaseTrade(required(rs, "T_BASE_CCY"), required(rs, "T_TERMS_CCY"));
				LegsDBHelper.unmarshalOMSHedgeLegsColumns(rs, key, trade);
				trades.put(key, trade);
			}
			BaseTrade.Allocation allocation = trade.createAllocation();
			RequirementsDBHelper.unmarshalOMSHedgeRequirementsColumns(rs, allocation, key);
			if (trade.getNotionalCcy().equals(trade.getCcy2()))
				allocation.setTradeSide(allocation.getTradeSide().getFlip());
			trade.addAllocation(allocation);
		}
		if (LoggableSelectStatement.isTrace())
			Logger.debug(appName, "read", trades.size(), "trades");
		return trades;
	}
}
