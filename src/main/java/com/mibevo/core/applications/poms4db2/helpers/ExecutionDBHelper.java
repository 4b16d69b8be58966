/*
 * Builds and fills the insert statement that records one execution as a row of the EXECUTIONS
 * table. getExecutionInsertPSLog prepares a LoggablePreparedStatement from the SQL that
 * getInsertExecutionSQL builds, and bindExecutionData then sets all 25 parameters from the ticket,
 * order, leg and execution, so preparing must come first. Running the statement is left to the
 * caller. Amounts and rates are converted to BigDecimal through DPSUtils, using the precision of
 * the leg's currency and symbol and the leg's bid or ask side. Missing prices fall back to other
 * prices or to zero, so every rate column except avg_price gets a value.
 */
package com.mibevo.core.applications.poms4db2.helpers;

import com.mibevo.core.busutils.dps.DPSUtils;
import com.mibevo.core.busutils.dps.QuoteDPS;
import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Quote;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.calcs.CoreOrderCalculator;
import com.mibevo.core.oms2.types.SecurityType;
import com.mibevo.core.util.FXAPrice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class ExecutionDBHelper {

    /**
     * The table name is concatenated straight into the SQL text, and the only caller here passes a
     * fixed constant. Both lists hold 25 entries in the same order, and bindExecutionData binds by
     * that position. A new column therefore needs a name, a placeholder and a bind, all at the
     * same index.
     */
    private static String getInsertExecutionSQL(String tableName)
    {
        return  ( "INSERT INTO " + tableName + "("
                    + "trade_gtmsid, "			            // 1
                    + "leg_id, "                            // 2
                    + "execution_seq, "                     // 3
                    + "dealt_amt, "				            // 4
                    + "rate_comp_side, "		            // 5
                    + "ccy_pair, "				            // 6
                    + "account, "               			// 7
                    + "customer_name, "		        		// 8
                    + "provider_name, "			            // 9
                    + "trade_date, "                        // 10
                    + "deal_date, "		    	            // 11
                    + "deal_date_yyyymmdd, "			    // 12
                    + "spot_rate, "		                    // 13
                    + "forward_pts, "                	    // 14
                    + "all_in_rate, "  		                // 15
                    + "ind_spot_rate, "                     // 16
                    + "ind_forward_pts, "                   // 17
                    + "ind_all_in_rate, "                   // 18
                    + "benchmark_spot_rate, "               // 19
                    + "benchmark_forward_pts, "             // 20
                    + "benchmark_all_in_rate,"              // 21
                    + "ro_type_name,"                       // 22
                    + "algo_name,"                          // 23
                    + "avg_price,"                           // 24
                    + "exec_core_id"                         // 25
                    +") "

                    +"VALUES("
                    + "?,"                                   //    1
                    + "?,"                                   //    2
                    + "?,"                                   //    3
                    + "?,"                                   //    4
                    + "?,"                                   //    5
                    + "?,"                                   //    6
                    + "?,"                                   //    7
                    + "?,"                                   //    8
                    + "?,"                                   //    9
                    + "?,"                                   //    10
                    + "?,"                                   //    11
                    + "?,"                                   //    12
                    + "?,"                                   //	   13
                    + "?,"                                   //	   14
                    + "?,"                                   //	   15
                    + "?,"                                   //	   16
                    + "?,"                                   //	   17
                    + "?,"                                   //	   18
                    + "?,"                                   //    19
                    + "?,"                                   //    20
                    + "?,"                                   //    21
                    + "?,"                                   //    22
                    + "?,"                                   //    23
                    + "?,"                                   //    24
                    + "?"                                    //    25
                    +")");

    }

    public static LoggablePreparedStatement getExecutionInsertPSLog(Connection conn) throws SQLException {
        // The same name goes to the SQL and to LoggablePreparedStatement.prepare, so the logged
        // table label always matches the table written to.
        String tableName = "EXECUTIONS";
        return LoggablePreparedStatement.prepare(conn,tableName,getInsertExecutionSQL(tableName));
    }

    /**
     * Binds every parameter of the statement from getExecutionInsertPSLog. Sequence numbers are
     * positions within the order's leg list and the leg's execution list. Prices are scaled by
     * mutateDPS for the order's user, with 1 passed for a bid leg and 0 otherwise.
     */
    public static void bindExecutionData(Ticket ticket, BaseOrder order, Leg leg, Execution exec, LoggablePreparedStatement ps) throws SQLException {
        String orderTypeStr = null;
        String algoNameStr = null;
        // The cast relies on a Resting security type always meaning a RestOrder. For any other
        // type, ro_type_name and algo_name are bound as null.
        if(order.getSecurityType() == SecurityType.Resting)
        {
            RestOrder currOrder = (RestOrder) order;
            // OTYP
            orderTypeStr = currOrder.getOrderType().getName();
            // algo name
            algoNameStr = currOrder.getAlgoStrategyName();
        }
        // Leg seq in order
        int legSeq = order.getLegIDs().indexOf(leg.getCoreId());
        // Get Execution Seq
        int execSeq =  leg.getExecutionIDs().indexOf(exec.getCoreId());
        //Account
        String acctStr = ticket.getAccount();
        // Customer, Provider
        String customer = order.getCustomer();
        String provider = order.getProvider();
        // Deal Date
        Date dealDate = new Date(exec.getTransactTime());

        // DPS info
        byte dealtAmtDPS = DPSUtils.getAmtDPS(leg.getLegDealtCCY());
        // The dealt amount takes its precision from the dealt currency, while each rate below
        // takes its spot, forward-point or all-in precision from the symbol's QuoteDPS.
        QuoteDPS quoteDPS = DPSUtils.getQuoteDPS(leg.getLegSymbol());
        // Spot Rate
        FXAPrice spotRate = exec.getLastSpotRate();
        // All In Rate
        FXAPrice lastPx = exec.getLastPx();
        // Order matters here: lastPx is defaulted first, so spot falls back to the
        // already-defaulted value. With spot missing and lastPx 1.2345, spot_rate is written from
        // 1.2345; with both missing, both columns are written from zero.
        if(lastPx == null)
            lastPx = FXAPrice.FXAPRICE_ZERO;
        if(spotRate == null)
            spotRate = lastPx;          // If the spotRate is missing use LastPx for spot
        // Base side
        boolean isBid = CoreOrderCalculator.isBid(leg);
        // Get indicative quote
        String username = order.getUser();
        // NEED to add logic to make sure iq is of the same ROLLOVER group as the order
        BigDecimal spotIQ = new BigDecimal(DPSUtils.mutateDPS(username, FXAPrice.FXAPRICE_ZERO, quoteDPS.getSpotDPS(), quoteDPS.getFractionalDPS(), isBid ? 1 : 0));
        // The indicative values start as zero scaled to their precision, so ind_spot_rate,
        // ind_forward_pts and ind_all_in_rate are bound even when the execution has no indicative
        // quote.
        BigDecimal fwdPtsIQ = new BigDecimal(DPSUtils.mutateDPS(username, FXAPrice.FXAPRICE_ZERO, quoteDPS.getFwdPtsDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0));
        BigDecimal allInIQ = new BigDecimal(DPSUtils.mutateDPS(username, FXAPrice.FXAPRICE_ZERO, quoteDPS.getAllInDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0));
        Quote iq = exec.getIndicativeQuote();
        // Each field of the indicative quote replaces its default on its own, so a quote with only
        // a spot rate still leaves the forward points and all-in rate at zero.
        if(iq != null)
        {
            FXAPrice spotIQFXA = iq.getSpotRate();
            FXAPrice fwdPtsIQFXA = iq.getFwdPoints();
            FXAPrice allInIQFXA = iq.getAllInRate();
            if(spotIQFXA != null)
                spotIQ = new BigDecimal(DPSUtils.mutateDPS(username, spotIQFXA, quoteDPS.getSpotDPS(), quoteDPS.getFractionalDPS(), isBid ? 1 : 0));
            if(fwdPtsIQFXA != null)
                fwdPtsIQ = new BigDecimal(DPSUtils.mutateDPS(username, fwdPtsIQFXA, quoteDPS.getFwdPtsDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0));
            if(allInIQFXA != null)
                allInIQ = new BigDecimal(DPSUtils.mutateDPS(username, allInIQFXA, quoteDPS.getAllInDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0));
        }

        // The order id is bound as text. indexOf gives the zero-based position of the leg in the
        // order and of the execution in the leg, and -1 if the id is absent from a java.util.List.
        ps.setString(1,"trade_gtmsid",""+order.getGtmsId());                                                                        // 1
        ps.setInt(2,"leg_id",legSeq);                                                                                               // 2
        ps.setInt(3,"exec_seq",execSeq);                                                                                // 3
        // The quantity is this execution's last fill, not the leg's cumulative quantity. It is
        // scaled with no username, using the dealt currency's precision.
        ps.setBigDecimal(4,"dealt_amt", new BigDecimal(DPSUtils.mutateDPS(null, exec.getLastQty(), dealtAmtDPS, 0, 7)));                                                         // 4
        ps.setString(5,"rate_comp_side",CoreOrderCalculator.getBidOrAsk(leg));// 5
        ps.setString(6,"ccy_pair",leg.getLegSymbol());                                                                            // 6
        ps.setString(7,"account",acctStr);                                                                   // 7
        ps.setString(8,"customer_name",customer);                                                                                   // 8
        ps.setString(9,"provider_name",provider);                                                                                   // 9
        // The trade date and the deal date are rendered through DBHelper's shared formats. The
        // deal date comes from the same transactTime as the timestamp in column 11.
        ps.setString(10,"trade_date", DBHelper.TradeDateFormat.format(new Date(exec.getTradeDate())));                          // 10
        ps.setTimestamp(11,"deal_date", getDealTimeStampGMT(exec.getTransactTime()));                                                           // 11
        ps.setString(12,"deal_date_yyyymmdd", DBHelper.DealDateYYYYMMDDFormat.format(dealDate));                                // 12
        // The spot rate here is the value after the fallbacks above, so it never reaches mutateDPS
        // as null.
        ps.setBigDecimal(13,"spot_rate", new BigDecimal(DPSUtils.mutateDPS(username, spotRate, quoteDPS.getSpotDPS(), quoteDPS.getFractionalDPS(), isBid ? 1 : 0)));
        // Forward points come from the leg, not the execution; when the leg has none, zero is
        // written at forward-point precision.
        if(leg.getForwardPoints() == null)
            ps.setBigDecimal(14,"forward_pts", new BigDecimal(DPSUtils.mutateDPS(username, FXAPrice.FXAPRICE_ZERO, quoteDPS.getFwdPtsDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0)));
        else
            ps.setBigDecimal(14,"forward_pts", new BigDecimal(DPSUtils.mutateDPS(username, leg.getForwardPoints(), quoteDPS.getFwdPtsDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0)));
        ps.setBigDecimal(15,"all_in_rate", new BigDecimal(DPSUtils.mutateDPS(username, lastPx, quoteDPS.getAllInDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0)));
        ps.setBigDecimal(16,"ind_spot_rate", spotIQ);
        ps.setBigDecimal(17,"ind_forward_pts", fwdPtsIQ);
        ps.setBigDecimal(18,"ind_all_in_rate", allInIQ);
        // The benchmark columns are always bound as null by this method.
        ps.setString(19,"benchmark_spot_rate",null);
        ps.setString(20,"benchmark_forward_pts",null);
        ps.setString(21,"benchmark_all_in_rate",null);
        ps.setString(22,"ro_type_name",orderTypeStr);
        ps.setString(23,"algo_name",algoNameStr);
        // avg_price is the one rate column that can be null: it is null when the execution has no
        // average price. Otherwise it is scaled like the all-in rate.
        ps.setBigDecimal(24,"avg_price",exec.getAvgPx() != null? new BigDecimal(DPSUtils.mutateDPS(username,exec.getAvgPx(), quoteDPS.getAllInDPS(), quoteDPS.getFractionalFwdPtsDPS(), isBid ? 1 : 0)) : null);
        ps.setLong(25,"exec_core_id",exec.getCoreId());
    }

    /**
     * Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. DealDateTimeFormat
     * must produce that form, or valueOf throws IllegalArgumentException.
     */
    static Timestamp getDealTimeStampGMT(long transactTime) {
        return Timestamp.valueOf(DBHelper.DealDateTimeFormat.format(new Date(transactTime)));
    }
}
