/*
 * Builds and runs SQL that loads hedge trades linked to option trades, returning them as BaseTrade
 * objects in maps. Three queries, by option order status, by minimum trade date and by search
 * criteria, extend TradeDBHelper's select of trades with legs and requirements by a join or
 * subquery against OPTION_TRADES. Each has two forms chosen by isRPT, and TradeDBHelper turns its
 * rows into trades. A fourth query reads OPTION_OMS_TRADES with its hedge legs and requirements by
 * status, and is read here row by row, building one trade per option trade id with one allocation
 * per requirement row. Each query is used in two steps: a get...PS method prepares the statement,
 * and a run... method binds any parameter and executes it.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.LoggableSelectStatement;
import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.CurrencyNamePair;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionOrderStatus;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.search.db.DBSearchCriteria;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OptionHedgeTradeDBHelper {
    /**
     * Every column of the hedge read below is looked up by this prefix plus its name, e.g.
     * T_OPTION_TRADE_ID, so the select fragment's labels must use the same alias.
     */
    private final static String tableAlias = "T";
    private final static String pfx = tableAlias + "_";

    /**
     * The RPT form matches trades by GTMSID text against the root trade id and by amend sequence
     * against the option trade's version. The other form matches OTID directly, e.g. isRPT false
     * gives "T.OTID = W.OPTION_TRADE_ID".
     */
    private static final String getJoinTradeWithOptionTradesSQL(boolean isRPT) {
        if(isRPT){
            return tableAlias + ".GTMSID = to_char(W.ROOT_TRADE_ID) AND " + tableAlias
                    + ".AMEND_SEQ = W.VERSION";
        }
        return tableAlias + ".OTID = W.OPTION_TRADE_ID";
    }

    private static final String omsTableName = "OPTION_OMS_TRADES";
    private static final String appName = "OptionHedgeTradeDBHelper";

    /**
     * The single placeholder added here is the option trade status, which
     * runSelectTradesByOptionStatus binds as parameter 1.
     */
    private static final String getSelectTradesByOptionStatusSQL(boolean isRPT) {
        StringBuilder result = new StringBuilder().append(TradeDBHelper.getSelectTradesWithChildren(isRPT))
                .append(" , OPTION_TRADES ")
                .append("W").append(" WHERE ").append(getJoinTradeWithOptionTradesSQL(isRPT))
                .append(" AND ").append("W").append(".STATUS = ? ").append(" AND ")
                .append(TradeDBHelper.getJoinTradeWithChildren(isRPT))
                .append(TradeDBHelper.getTradeWithChildrenOrderBySQL(isRPT));
        return result.toString();
    }

    /**
     * Both SQL forms are built once when the class is loaded, so the get...PS methods only choose
     * between strings.
     */
    private static final String selectOrionTradesByOptionStatusSQL = getSelectTradesByOptionStatusSQL(false);
    private static final String selectRptTradesByOptionStatusSQL = getSelectTradesByOptionStatusSQL(true);

    public static LoggableSelectStatement getSelectTradesByOptionStatusPS(Connection connection, boolean isRPT)
            throws SQLException {
        String tables = "TRADES,LEGS,REQUIREMENTS";
        if (isRPT)
            return LoggableSelectStatement.prepare(connection, tables, selectRptTradesByOptionStatusSQL);
        else
            return LoggableSelectStatement.prepare(connection, tables, selectOrionTradesByOptionStatusSQL);
    }

    /**
     * isRPT is passed on to TradeDBHelper's reader, so it should match the flag used to prepare
     * ps.
     */
    public static Map<String, BaseTrade> runSelectTradesByOptionStatus(LoggableSelectStatement ps,
                                                                       OptionOrderStatus status, boolean isRPT) throws SQLException {
        ps.setString(1, "STATUS", status.getDBName());

        return TradeDBHelper.executeSelectMultipleTrades(ps, isRPT);
    }

    /**
     * Same shape as the status query, but the placeholder is an inclusive lower bound on the
     * option trade date: a bound of the 1st keeps trades dated the 1st and later.
     */
    private static final String getSelectTradesByOptionTradeDateSQL(boolean isRPT) {
        StringBuilder result = new StringBuilder().append(TradeDBHelper.getSelectTradesWithChildren(isRPT))
                .append(" , OPTION_TRADES ")
                .append("W").append(" WHERE ").append(getJoinTradeWithOptionTradesSQL(isRPT))
                .append(" AND ").append("W").append(".TRADE_DATE >= ? ")
                .append(" AND ").append(TradeDBHelper.getJoinTradeWithChildren(isRPT))
                .append(TradeDBHelper.getTradeWithChildrenOrderBySQL(isRPT));
        return result.toString();
    }

    private static final String selectOrionTradesByOptionTradeDateSQL = getSelectTradesByOptionTradeDateSQL(false);
    private static final String selectRptTradesByOptionTradeDateSQL = getSelectTradesByOptionTradeDateSQL(true);

    public static LoggableSelectStatement getSelectTradesByOptionTradeDatePS(Connection connection, boolean isRPT)
            throws SQLException {
        String tables = "TRADES,LEGS,REQUIREMENTS";
        if (isRPT)
            return LoggableSelectStatement.prepare(connection, tables, selectRptTradesByOptionTradeDateSQL);
        else
            return LoggableSelectStatement.prepare(connection, tables, selectOrionTradesByOptionTradeDateSQL);
    }

    public static Map<String, BaseTrade> runSelectTradesByOptionTradeDate(LoggableSelectStatement ps,
                                                                          DiscreteDate minTradeDate, boolean isRPT) throws SQLException {
        // minTradeDate is converted with asSqlDate and bound as the only parameter.
        ps.setDate(1, "TRADE_DATE", minTradeDate.asSqlDate());

        return TradeDBHelper.executeSelectMultipleTrades(ps, isRPT);
    }

    /**
     * Builds a condition keeping trades whose option trade id appears in a subquery over option
     * trades joined to their legs and requirements. The criteria clause is appended after these
     * joins, so it can refer to the aliases W, OL and S.
     */
    private static final String getJoinTradeWithOptionTradesSubQuerySQL(DBSearchCriteria optionsCriteria,
                                                                        boolean isRPT) {
        boolean isOMS = false;
        if(isRPT){
            // The RPT form also keeps only rows with AMEND_SEQ 0 and compares GTMSID as text,
            // hence to_char on the subquery's ids.
            return tableAlias + ".AMEND_SEQ = 0 " + " AND " + tableAlias + ".GTMSID" + " IN (" + " SELECT to_char(W.OPTION_TRADE_ID)"
                    + " FROM  OPTION_TRADES W, OPTION_LEGS OL, OPTION_REQUIREMENTS S WHERE W.OPTION_TRADE_ID = OL.OPTION_TRADE_ID AND OL.OPTION_TRADE_ID = S.OPTION_TRADE_ID AND OL.LEG_NUM = S.LEG_NUM  AND "
                    + OptionOMSTradeDBHelper.getOptionsCriteriaWhereClause(optionsCriteria, isOMS)
                    + " ) ";
        }
        return tableAlias + ".OTID" + " IN (" + " SELECT W.OPTION_TRADE_ID"
                + " FROM  OPTION_TRADES W, OPTION_LEGS OL, OPTION_REQUIREMENTS S WHERE W.OPTION_TRADE_ID = OL.OPTION_TRADE_ID AND OL.OPTION_TRADE_ID = S.OPTION_TRADE_ID AND OL.LEG_NUM = S.LEG_NUM  AND "
                + OptionOMSTradeDBHelper.getOptionsCriteriaWhereClause(optionsCriteria, isOMS)
                + " ) ";
    }

    /**
     * The criteria are written into the SQL text, so each call prepares a new statement for its
     * own criteria, and nothing is bound here.
     */
    public static LoggableSelectStatement getSelectTradesByOptionCriteriaPS(Connection conn,
                                                                            DBSearchCriteria criteria, boolean isRPT) throws SQLException {
        String sql = TradeDBHelper.getSelectTradesWithChildren(isRPT) + " WHERE "
                + TradeDBHelper.getJoinTradeWithChildren(isRPT) + " AND "
                + OptionHedgeTradeDBHelper.getJoinTradeWithOptionTradesSubQuerySQL(criteria, isRPT)
                + TradeDBHelper.getTradeWithChildrenOrderBySQL(isRPT);
        String tables = "TRADES,LEGS,REQUIREMENTS";
        return LoggableSelectStatement.prepare(conn, tables, sql);
    }

    /**
     * Binds nothing before executing, so it suits statements that need no binding.
     */
    public static Map<String, BaseTrade> runSelectTradesWithNoParameters(LoggableSelectStatement ps,
                                                                         boolean isRPT) throws SQLException {
        return TradeDBHelper.executeSelectMultipleTrades(ps, isRPT);
    }

    /**
     * Java allows the trailing comma, which adds no element; the list has two columns.
     */
    private static final String[] selectOMSTradesCols = {"OPTION_TRADE_ID", "CCY_PAIR_ID",};

    /**
     * Must stay declared above selectOMSHedgeTradesWithChildren, whose initializer reads it
     * through getSelectOMSTradesColsSQL. Static fields are set in textual order, so moving it
     * below would hand that initializer null.
     */
    private static final String selectOMSTradesColsSQLFragment = SQLSelectColumnList.createSelectSQLFragment(tableAlias,
            selectOMSTradesCols);

    public static String getSelectOMSTradesColsSQL() {
        return selectOMSTradesColsSQLFragment;
    }


    private static final String selectOMSHedgeTradesWithChildren = "SELECT "
            + SQLSelectColumnList.concatSQLColumns(getSelectOMSTradesColsSQL(), LegsDBHelper.getSelectOMSHedgeLegsColumnsSQL(),
            RequirementsDBHelper.getSelectOMSHedgeRequirementsColsSQL())
            + " FROM "+omsTableName+" T, "
            + " OPTION_OMS_HEDGE_LEGS L, "
            + " OPTION_OMS_HEDGE_REQUIREMENTS R ";

    /**
     * Joins each OMS trade to its hedge legs and each leg to its requirements, giving one row per
     * requirement. The ORDER BY keeps each trade's rows together in leg and requirement order.
     */
    private static final String selectOMSHedgeTradesByStatusSQL = new StringBuilder().append(selectOMSHedgeTradesWithChildren)
            .append(" WHERE T.STATUS = ? ")
            .append(" AND T.OPTION_TRADE_ID = L.OTID ")

            .append(" AND L.OTID = R.OTID ")
            .append(" AND L.LEG_ID = R.LEG_ID ")

            .append(" ORDER BY ")
            .append(" R.OTID, ")
            .append(" R.LEG_ID, ")
            .append(" R.REQ_ID ").toString();

    public static LoggableSelectStatement getSelectOMSHedgeTradesByStatusPS(Connection connection) throws SQLException {
        return LoggableSelectStatement.prepare(connection, omsTableName, selectOMSHedgeTradesByStatusSQL);
    }

    /**
     * Returns hedge trades keyed by option trade id, or an empty map when no rows match the
     * status.
     */
    public static Map<Long, BaseTrade> runSelectOMSHedgeTradesByStatus(
            LoggableSelectStatement ps,
            OptionOrderStatus status)
            throws SQLException {
        ps.setString(1, "STATUS", status.getDBName());
        return executeSelectMultipleOMSHedgeTrades(ps);
    }

    private static Map<Long, BaseTrade> executeSelectMultipleOMSHedgeTrades(LoggableSelectStatement ps)
            throws SQLException {

        String colName;
        String colPfx;
        long ccyPairId;
        int ccyPairIdInt;

        Map<Long, BaseTrade> trades = new HashMap<Long, BaseTrade>();
        BaseTrade trade;
        CurrencyNamePair pair;
        Long persistentOrderId;
        String gtmsId;
        int rowCount = 0;
        BaseTrade.Allocation allocation;

        ResultSet rs = ps.executeQuery(appName);
        // Each row is one requirement of one leg of one OMS trade. The first row for an id creates
        // the trade, and every row, the first included, adds one allocation. For example, a trade
        // with two legs of two requirements each gives four rows and a trade with four
        // allocations.
        while (rs.next()) {
            rowCount++;

            colName = "OPTION_TRADE_ID";
            colPfx = pfx;
            // getLong returns 0 for SQL NULL, so wasNull is what tells a missing id from 0; a
            // missing id aborts the whole read.
            persistentOrderId = rs.getLong(colPfx + colName);
            if(!rs.wasNull()){
                // The id's decimal text, e.g. 12345 becoming "12345", is the identifier passed to
                // the leg and requirement readers and to the error log.
                gtmsId = Long.toString(persistentOrderId);
            }else{
                throw new IllegalArgumentException("Undefined PersistentOrderId");
            }


            // A trade is missing from the map on its first row, and also on every row after a
            // failed currency lookup for that id, so those rows retry.
            trade = trades.get(persistentOrderId);
            if (trade == null) {

                colName = "CCY_PAIR_ID";
                ccyPairId = rs.getLong(colPfx + colName);
                if (!rs.wasNull()) {
                    // intValue keeps only the low 32 bits of the id, so values within int range
                    // pass through unchanged.
                    ccyPairIdInt = (new Long(ccyPairId)).intValue();
                } else {
                    throw new IllegalArgumentException("Undefined Currency Pair Id");
                }

                pair = RefDataHelper.getCurrencyNamePair(ccyPairIdInt);

                // An unknown currency pair leaves trade null, so this row adds neither a trade nor
                // an allocation, and reading goes on with the next row.
                if (pair != null) {
                    trade = new BaseTrade(pair.getCcyName1(), pair.getCcyName2());
                    // Any allocations the new trade starts with are dropped, so its allocations
                    // come only from this query's requirement rows.
                    trade.clearAllocations();
                    try {
                        // Legs are read only on the row that creates the trade.
                        LegsDBHelper.unmarshalOMSHedgeLegsColumns(rs, gtmsId, trade);
                        // The trade is stored only after its legs are read. If that read fails,
                        // the error is logged and ends the whole read.
                        trades.put(persistentOrderId, trade);
                    } catch (Exception e) {
                        Logger.error(appName, "error reading hedge trades:", gtmsId, trade.toString(), e);
                        // The rethrow compiles under throws SQLException because the try body
                        // throws only SQLException or unchecked exceptions, and the original
                        // exception type is kept.
                        throw e;
                    }
                }

            }

            if (trade != null) {
                // A fresh allocation per row, filled from this row's requirement columns and added
                // only if that read succeeds.
                allocation= trade.createAllocation();
                try {
                    RequirementsDBHelper.unmarshalOMSHedgeRequirementsColumns(rs, allocation, gtmsId);
                    // trade side is stored relative to ccy1; flip it when the notional is in ccy2
                    if(trade.getNotionalCcy().equals(trade.getCcy2())) {
                        allocation.setTradeSide(allocation.getTradeSide().getFlip());
                    }
                    trade.addAllocation(allocation);
                } catch (Exception e) {
                    // A requirement that cannot be read ends the whole read, so no trade is
                    // returned without one of its allocations.
                    Logger.error(appName, "error reading hedge trades:", gtmsId, trade.toString(), e);
                    throw e;
                }
            }

        }

        // Logs how many rows were read, which can exceed the number of trades returned, since each
        // trade spans one row per requirement.
        if (LoggableSelectStatement.isTrace()) {
            Logger.debug(appName, "OptionHedgeTradeDBHelper:", "SQL Execution returned", rowCount, "rows");
        }

        return trades;
    }
}
