/*
 * Writes one trade execution as a row of the EXECUTIONS table through a LoggablePreparedStatement.
 * getExecutionInsertPSLog prepares the 23-column INSERT built by getInsertExecutionSQL, and
 * bindExecutionData then fills all 23 parameters from a ticket, its resting order, one leg and one
 * execution, so a caller prepares once and binds per execution. Rates are converted from FXAPrice
 * through their string form, and absent optional values become zero or SQL null.
 */
package com.mibevo.core.applications.poms4db.helpers;

import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Quote;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.calcs.CoreOrderCalculator;
import com.mibevo.core.util.FXAPrice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

@Deprecated
public class ExecutionDBHelper
{
    /**
     * Column order here fixes parameter indexes: bindExecutionData binds position 1 to
     * trade_gtmsid through 23 to algo_name, so adding or moving a column needs the placeholder
     * count and every index to change together.
     */
    private static String getInsertExecutionSQL (String tableName) {
	StringBuilder sb = new StringBuilder()
		.append ("INSERT INTO ").append (tableName).append ("(")
		.append ("trade_gtmsid, ")
		.append ("leg_id, ")
		.append ("execution_seq, ")
		.append ("dealt_amt, ")
		.append ("rate_comp_side, ")
		.append ("ccy_pair, ")
		.append ("account, ")
		.append ("customer_name, ")
		.append ("provider_name, ")
		.append ("trade_date, ")
		.append ("deal_date, ")
		.append ("deal_date_yyyymmdd, ")
		.append ("spot_rate, ")
		.append ("forward_pts, ")
		.append ("all_in_rate, ")
		.append ("ind_spot_rate, ")
		.append ("ind_forward_pts, ")
		.append ("ind_all_in_rate, ")
		.append ("benchmark_spot_rate, ")
		.append ("benchmark_forward_pts, ")
		.append ("benchmark_all_in_rate,")
		.append ("ro_type_name,")
		.append ("algo_name")
		.append (") ")
		.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

	return sb.toString();
    }

    public static LoggablePreparedStatement getExecutionInsertPSLog (Connection conn)
	    throws SQLException
    {
	// The same name feeds both the SQL text and LoggablePreparedStatement.prepare, keeping the
	// logged table label in step with the statement.
	String tableName = "EXECUTIONS";
	return LoggablePreparedStatement.prepare (conn, tableName, getInsertExecutionSQL (tableName));
    }

	/**
	 * Binds payload values to LoggablePreparedStatement for database insertion
	 * @param ticket OMS Ticket object containing order information.
	 * @param order OMS RestOrder containing order information.
	 * @param leg OMS Leg object containing leg information.
	 * @param exec OMS Execution object containing execution information.
	 * @param orderTypeStr String value for order type.
	 * @param algoNameStr String value for algorithm name.
	 * @param ps LoggablePreparedStatement to bind the values to.
	 */
	public static void bindExecutionData (Ticket ticket, RestOrder order, Leg leg, Execution exec,
										  String orderTypeStr, String algoNameStr, LoggablePreparedStatement ps) throws SQLException {

		// Sequence numbers are positions, not ids: a leg whose core id is second in the order's
		// leg list gets leg_id 1, and an execution is numbered the same way within its leg.
		int legSeq = order.getLegIDs ().indexOf (leg.getCoreId ());
		int execSeq = leg.getExecutionIDs ().indexOf (exec.getCoreId ());
		String acctStr = ticket.getAccount ();
		String customer = order.getCustomer ();
		String provider = order.getProvider ();
		// Built from the transact time, so deal_date and deal_date_yyyymmdd describe the same
		// instant; trade_date instead comes from the execution's separate trade date.
		Date dealDate = new Date (exec.getTransactTime ());

		// Falls back to the last price when the execution carries no spot rate; for example, a
		// last price of 1.1050 then lands in both spot_rate and all_in_rate.
		FXAPrice spotRate = exec.getLastSpotRate ();
		if (spotRate == null)
			spotRate = exec.getLastPx ();

		// indicative quote values, 0 when absent
		BigDecimal spotIQ = new BigDecimal ("0.0");
		BigDecimal fwdPtsIQ = new BigDecimal ("0.0");
		BigDecimal allInIQ = new BigDecimal ("0.0");

		{
			// Each indicative component is checked on its own, so a quote with a spot rate but no
			// forward points stores the spot and leaves 0.0 for the points.
			Quote iq = exec.getIndicativeQuote ();
			if (iq != null) {
				FXAPrice spotIQFXA = iq.getSpotRate ();
				FXAPrice fwdPtsIQFXA = iq.getFwdPoints ();
				FXAPrice allInIQFXA = iq.getAllInRate ();

				if (spotIQFXA != null)
					spotIQ = new BigDecimal (spotIQFXA.toString ());

				if (fwdPtsIQFXA != null)
					fwdPtsIQ = new BigDecimal (fwdPtsIQFXA.toString ());

				if (allInIQFXA != null)
					allInIQ = new BigDecimal (allInIQFXA.toString ());
			}
		}

		// bind execution information.
		ps.setString (1, "trade_gtmsid", "" + order.getGtmsId ());
		ps.setInt (2, "leg_id", legSeq);
		ps.setInt (3, "exec_seq", execSeq);
		ps.setBigDecimal (4, "dealt_amt", new BigDecimal (exec.getLastQty ().toString ())); // exp: 5000000
		ps.setString (5, "rate_comp_side", CoreOrderCalculator.getBidOrAsk (leg)); // Ask or Bid
		ps.setString (6, "ccy_pair", leg.getLegSymbol ());
		ps.setString (7, "account", acctStr);
		ps.setString (8, "customer_name", customer);
		ps.setString (9, "provider_name", provider);
		ps.setString (10, "trade_date", DBHelper.TradeDateFormat.format (new Date (exec.getTradeDate ())));
		ps.setTimestamp (11, "deal_date", new Timestamp (exec.getTransactTime ()));
		ps.setString (12, "deal_date_yyyymmdd", DBHelper.DealDateYYYYMMDDFormat.format (dealDate));
		ps.setBigDecimal (13, "spot_rate", new BigDecimal (spotRate.toString ())); // execution spot rate, or last price if none
		if (leg.getForwardPoints () == null)
			ps.setBigDecimal (14, "forward_pts", new BigDecimal ("0.0"));
		else
			ps.setBigDecimal (14, "forward_pts", new BigDecimal (leg.getForwardPoints ().toString ())); // 0 if null
		ps.setBigDecimal (15, "all_in_rate", new BigDecimal (exec.getLastPx ().toString ())); // all-in rate == last price of execution.

		ps.setBigDecimal (16, "ind_spot_rate", spotIQ);
		ps.setBigDecimal (17, "ind_forward_pts", fwdPtsIQ);
		ps.setBigDecimal (18, "ind_all_in_rate", allInIQ);
		// The three benchmark columns are always bound as SQL null here.
		ps.setString (19, "benchmark_spot_rate", null);
		ps.setString (20, "benchmark_forward_pts", null);
		ps.setString (21, "benchmark_all_in_rate", null);
		ps.setString (22, "ro_type_name", orderTypeStr);
		ps.setString (23, "algo_name", algoNameStr);
	}
}
