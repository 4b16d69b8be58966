/*
 * Builds and binds JDBC statements that record a filled order as a TRADE row and later move trade
 * and OMS order statuses forward. getOrderInsertPS prepares the 28-column insert, and
 * bindOrderData fills it from the ticket, the order, its first leg and that leg's last execution.
 * getReplicationPS with bindTradeId later promotes that row from unconfirmed to completed. Each
 * get method must be paired with its own bind method, because the parameter positions are fixed by
 * the SQL. The only mutable shared state is INSERT_TRADE_WITH_STATUS_C.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.applications.poms4db.helpers.DBHelper;
import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.calcs.CoreOrderCalculator;
import com.mibevo.core.oms2.helpers.TicketHelper;
import com.mibevo.core.oms2.managers.TradingManager;
import com.mibevo.core.oms2.states.TradeStatus;
import com.mibevo.core.referencedata.Gateways;
import com.mibevo.core.referencedata.RouteTable;
import com.mibevo.core.util.FXAPrice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class OrderDBHelper {

    /*
     * When set, new trades are inserted as completed instead of unconfirmed, and
     * Poms4DBOrderProcessor binds no replication update for them.
     */
    public static boolean INSERT_TRADE_WITH_STATUS_C = false;

    /**
     * Status values stored verbatim in OMS_ORDERS.STATUS, so changing a constant changes what is
     * written to that column.
     */
    public static final String OMS_STATUS_SUBMITTED = "SUBMITTED";
    public static final String OMS_STATUS_ACCEPTED = "A";

    public static final String OMS_STATUS_EXECUTING = "Executing";
    public static final String OMS_STATUS_CANCELING = "CANCELING";
    public static final String OMS_STATUS_CANCELED = "CANCELED";
    public static final String OMS_STATUS_DENIED = "DENIED";
    public static final String OMS_STATUS_PARTIALLY_EXECUTED = "PE";
    public static final String OMS_STATUS_FILLED = "Filled";
    public static final String OMS_STATUS_DONE = "E";

    public static final String OMS_STATUS_ALLOCATING = "Allocating";

    private static final String sqlUpdateOMSOrderStatus =
            "UPDATE OMS_ORDERS " +
                    " SET STATUS = ?, " +
                    " TRADE_GTMSID = ? " +
                    " WHERE OMS_O_ID = ?";


    public static PreparedStatement getOMSOrderStatusUpdatePS(Connection conn) throws SQLException {
        return conn.prepareStatement(sqlUpdateOMSOrderStatus);
    }

    /**
     * Positions follow the SQL: status, then the trade id, then the OMS order key in the WHERE
     * clause. gtmsId is bound as a string here, while bindUpdateTradeStatusPS binds its id as a
     * long.
     */
    public static void bindOMSOrderStatusUpdatePS(
            PreparedStatement ps, long omsOrderId, String gtmsId, String omsStatus) throws SQLException {

        ps.setString(1, omsStatus);
        ps.setString(2, gtmsId);
        ps.setLong(3, omsOrderId);
    }

    private static String updateTradeOrder =
            "UPDATE trade SET status = ? WHERE otid = ?";

    /**
     * statusName goes to position 1 and the id to position 2, matching the SET and WHERE clauses
     * of updateTradeOrder.
     */
    public static void bindUpdateTradeStatusPS(
            PreparedStatement ps, String statusName, long gtmsId) throws SQLException {
        //UPDATE trade SET status = ? WHERE otid = ?

        ps.setString(1, statusName);
        ps.setLong(2, gtmsId);
    }

    public static PreparedStatement getTradeStatusUpdatePS(Connection conn) throws SQLException {
        return conn.prepareStatement(updateTradeOrder);
    }

    /**
     * Lists 28 columns and 28 placeholders in the same order. The column order must match the
     * indices bindOrderData uses. Only deal_date goes through TO_DATE, so its bound string must be
     * in the 'YYYY-MM-DD HH24:MI:SS' form.
     */
    private static String getInsertTradeOrder(String tableName) {

        return "INSERT INTO "
                + tableName + " ("
                + "otid, "
                + "streaming_id, "
                + "deal_date, "
                + "trade_date, "

                + "prov_user_name, "
                + "prov_group_full_name, "
                + "provider, "
                + "cust_user_name, "

                + "customer, "
                + "comp_flag, "
                + "man_flag, "
                + "auto_flag, "

                + "trans_type, "
                + "base_ccy, "
                + "terms_ccy, "
                + "dealt_ccy, "

                + "dealt_amt, "
                + "contra_amt, "
                + "mis, "
                + "tot_legs, "

                + "order_batch_id, "
                + "order_batch_count, "
                + "app_version, "
                + "status, "

                + "source, "
                + "trade_type, "
                + "accept_date, "
                + "oms_order_id "
                + ") VALUES (?, ?, TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, "
                + "?, ?, ?, ?, "
                + "?, ?, ?, ?, "
                + "?, ?, ?, ?, "
                + "?, ?, ?, ?"
                + ")";
    }

    public static LoggablePreparedStatement getOrderInsertPS(
            Connection conn) throws SQLException {

        // The same name is passed to LoggablePreparedStatement.prepare and used as the INSERT
        // target.
        String tableName = "TRADE";
        return LoggablePreparedStatement.prepare(
                conn, tableName, getInsertTradeOrder(tableName));
    }

    public static void bindOrderData(Ticket ticket,
                                     RestOrder order,
                                     Leg firstLeg,
                                     LoggablePreparedStatement ps,
                                     TradingManager tm,
                                     TicketHelper ticketHelper) throws SQLException {

        String custUser = ticket.getSenderSubId();
        String customer = order.getCustomer();
        String provider = order.getProvider();

        // Precondition: the first leg has at least one execution id. If it has none, the index is
        // -1 and the array access throws. The last id is taken, so the dates come from the latest
        // execution.
        long[] execIds = firstLeg.getExecutionIDs().toArray();
        long lastExecId = execIds[execIds.length - 1];
        Execution lastExec = tm.getExecution(lastExecId);

        FXAPrice contraAmt = CoreOrderCalculator.getContraAmount(order, firstLeg);

        //<editor-fold desc="GetProviderNames">
        String providerGroupFullname = null;
        String providerUserId = null;
        if (order.getDestination() != null) {
            Gateways.Gateway gateway =
                    Gateways.instance().get(order.getDestination());

            if (gateway != null) {
                RouteTable.RouteObj routeTable = RouteTable.instance().findRoute(
                        order.getCustomer(),
                        order.getProvider(),
                        order.getOrderType().getValue(),
                        order.getAlgoStrategyName());

                if (routeTable != null && routeTable.getProviderName() != null) {
                    providerGroupFullname = routeTable.getProviderName();
                } else {
                    providerGroupFullname = gateway.getProviderName();
                }

                if (routeTable != null && routeTable.getProviderUserId() != null) {
                    providerUserId = routeTable.getProviderUserId();
                } else {
                    providerUserId = gateway.getProviderUserId();
                }
            }
        }
        //</editor-fold>

        String tradeType = "RO";
        if (order.isAlgoOrder()) {
            tradeType = "AO";
        }

        // The gtmsId is bound twice: as a long for otid and as its decimal string for
        // streaming_id.
        ps.setLong(1, "otid", order.getGtmsId());
        ps.setString(2, "streaming_id", order.getGtmsId() + "");
        // Both dates are formatted to strings. The database parses deal_date through TO_DATE,
        // while trade_date is bound as plain text.
        ps.setString(3, "deal_date", DBHelper.DealDateFormat.format(new Date(lastExec.getTransactTime())));
        ps.setString(4, "trade_date", DBHelper.TradeDateFormat.format(new Date(lastExec.getTradeDate())));

        ps.setString(5, "prov_user_name", providerUserId);
        ps.setString(6, "prov_group_full_name", providerGroupFullname);
        ps.setString(7, "provider", provider);
        ps.setString(8, "cust_user_name", custUser);

        ps.setString(9, "customer", customer);
        ps.setString(10, "comp_flag", "0");
        ps.setString(11, "man_flag", "0"); // Manual flag
        ps.setString(12, "auto_flag", "Y"); // Auto flag

        ps.setString(13, "trans_type", order.getDealType().getName().toUpperCase());
        ps.setString(14, "base_ccy", firstLeg.getBaseCCY());
        ps.setString(15, "terms_ccy", firstLeg.getTermsCCY());
        ps.setString(16, "dealt_ccy", firstLeg.getLegDealtCCY());

        // Both amounts go through toString into BigDecimal, which keeps the decimal text of the
        // leg quantity and the contra amount.
        ps.setBigDecimal(17, "dealt_amt",
                new BigDecimal(firstLeg.getCumQty().toString()));
        ps.setBigDecimal(18, "contra_amt",
                new BigDecimal(contraAmt.toString()));

        // mis gets the same cumulative quantity as dealt_amt.
        ps.setBigDecimal(19, "mis",
                new BigDecimal(firstLeg.getCumQty().toString()));
        // The leg count covers every leg of the order, while the amounts above come only from the
        // first leg.
        ps.setInt(20, "tot_legs", order.getLegIDs().size());

        ps.setLong(21, "order_batch_id", 0);
        ps.setLong(22, "order_batch_count", 0);
        ps.setString(23, "app_version", "APPVERSION"); // Need to write generic version source

        // Spot-and-roll tickets and non-native forwards are inserted as partially executed,
        // whatever the flag says. Other trades are inserted as completed when the flag is set, and
        // as unconfirmed otherwise. The replication update only matches unconfirmed rows, so it
        // leaves the first two cases untouched.
        if (ticketHelper.isSpotAndRoll(ticket) || (ticket.isForward() && !ticketHelper.isNativeForward(ticket))) {
            ps.setString(24, "status", TradeStatus.PARTIALLY_EXECUTED.getName());
        } else {
            if (INSERT_TRADE_WITH_STATUS_C) {
                ps.setString(24, "status", TradeStatus.COMPLETED.getName());
            } else {
                ps.setString(24, "status", TradeStatus.UNCONFIRMED.getName());
            }
        }
        ps.setString(25, "source", "RFQ2");
        ps.setString(26, "trade_type", tradeType);
        // accept_date is explicitly null at insert time.
        ps.setDate(27, "accept_date", null);
        ps.setLong(28, "oms_order_id", ticket.getOmsId());
    }
    /**
     * The status names are concatenated into the SQL once, at class initialisation, leaving otid
     * as the only parameter. The status guard means a second run updates zero rows, and the row
     * stays completed.
     */
    public static final String replicationUpdateSQL =
            "update TRADE set status = '" +
                    TradeStatus.COMPLETED.getName() + "' where otid = ?" +
                    " and status = '" +
                    TradeStatus.UNCONFIRMED.getName() + "'";

    public static PreparedStatement getReplicationPS(Connection conn) throws SQLException {
        return conn.prepareStatement(replicationUpdateSQL);
    }

    public static void bindTradeId(RestOrder order,
                                   PreparedStatement ps) throws SQLException {
        // Binds gtmsId, the same value inserted as otid, so the update targets the row written by
        // bindOrderData.
        ps.setLong(1, order.getGtmsId());
    }
}
