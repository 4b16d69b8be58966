/*
 * Inserts one row per order leg into the LEGS table. getLegInsertPS prepares the insert from a
 * column list, and bindLegData fills its fourteen parameters from the leg and its order.
 * Cumulative quantity, contra amount and risk amount are scaled through DPSUtils; a null or NaN
 * contra or risk amount is written as zero instead of failing.
 */
package com.mibevo.core.applications.poms4db2.helpers;

import com.mibevo.core.busutils.TenorIdentifier;
import com.mibevo.core.busutils.dps.DPSUtils;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.calcs.CoreOrderCalculator;
import com.mibevo.core.util.FXAPrice;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class LegDBHelper {
    /**
     * The placeholders are derived from this same string, so bindLegData's indexes 1 to 14 must
     * follow this order.
     */
    private static final String legsInsertColumns = "OTID,"
                + "LEG_ID,"
                + "CUST_BUY_SELL,"
                + "SPOT_DATE,"
                + "VALUE_DATE,"
                + "TENOR,"
                + "DEALT_AMT,"
                + "CONTRA_AMT,"
                + "RISK_AMT,"
                + "TOTAL_REQS,"
                + "FIXING_DATE,"
                + "DEALT_CCY,"
                + "LEG_USI,"
                + "LEG_UPI";

    private static final String insertLegsSQL = "INSERT INTO LEGS ("  + 
            			legsInsertColumns + 
            			") "
            			+ " VALUES ("
            			+ DBHelper.getColPlaceholders(legsInsertColumns) 
            			+")";

    
    
	    public static PreparedStatement getLegInsertPS(Connection conn) throws SQLException
	    {
	        
	        return conn.prepareStatement(insertLegsSQL);
	    }
	   
	    
	    /**
	     * The leg sequence is the leg's zero-based position in the order's leg list, matching the
	     * leg_id that ExecutionDBHelper writes for the same leg.
	     */
	    public static void bindLegData(Leg leg, BaseOrder order, PreparedStatement ps) throws SQLException {
	        /*** Get Data info ***/
	        // Leg Seq
	        int legSeq = order.getLegIDs().indexOf(leg.getCoreId());
	        // Contra Amount
	        FXAPrice contraAmt = leg.getCumContraQty();
	        // Get Risk Amount
	        FXAPrice riskAmt = CoreOrderCalculator.getRiskAmount(order, leg);
	        // Get the Total allocations
	        int numReqs = leg.getAllocationIds().size();
	        // A leg with no allocations still records one request, so TOTAL_REQS is at least 1.
	        if(numReqs == 0)
	            numReqs = 1;

	        // Dealt amount DPS
	        byte dealtAmtDPS = DPSUtils.getAmtDPS(leg.getLegDealtCCY());

	        // contra amount
	        byte contraAmtDPS = DPSUtils.getContraAmtDPS(leg.getLegSymbol(), leg.getLegDealtCCY());

	        // risk Amount
	        byte riskAmtDPS = DPSUtils.getRiskAmtDPS();

	        String username = null;

	        if (order instanceof RestOrder)
	            username = order.getUser();

	        ps.setLong(1, order.getGtmsId());
	        ps.setInt(2, legSeq);
	        ps.setString(3, CoreOrderCalculator.getCustBuySell(leg));
	        ps.setString(4, DBHelper.TradeDateFormat.format(new Date(order.getSpotDate())));
	        ps.setString(5, DBHelper.TradeDateFormat.format(new Date(leg.getValueDate())));
	        // A leg without a tenor is stored under the SPOT short name.
	        String tenor = TenorIdentifier.SPOT.getShortName();
	        if (leg.getTenor() != null)
	            tenor = leg.getTenor();
	        ps.setString(6, tenor);
	        ps.setBigDecimal(7, new BigDecimal(DPSUtils.mutateDPS(null, leg.getCumQty(), dealtAmtDPS, 0, 7)));
	        // Only the contra amount uses a rounding direction chosen by contra currency, provider
	        // and customer; the other amounts pass the fixed value 7.
	        int rounding = DPSUtils.getRoundingDirection(leg.getLegContraCCY(), order.getProvider(), order.getCustomer());
	        // A NaN check is needed as well as the null check. A null or NaN contra amount becomes
	        // zero at contra precision, so CONTRA_AMT is always bound.
	        ps.setBigDecimal(8, (!(contraAmt == null || contraAmt.isNaN()) ? new BigDecimal(DPSUtils.mutateDPS(null, contraAmt, contraAmtDPS, 0, rounding)) : new BigDecimal(DPSUtils.mutateDPS(null, FXAPrice.FXAPRICE_ZERO, contraAmtDPS, 0, 7))));
	        // The risk amount follows the same null or NaN fallback to zero and uses DPSUtils'
	        // single risk-amount precision, which does not depend on the currency.
	        ps.setBigDecimal(9, new BigDecimal(DPSUtils.mutateDPS(null, ((riskAmt == null || riskAmt.isNaN()) ? FXAPrice.FXAPRICE_ZERO : riskAmt), riskAmtDPS, 0, 7)));
	        ps.setInt(10, numReqs);
	        // FIXING_DATE is always bound as null here.
	        ps.setString(11, null);
	        ps.setString(12, leg.getLegDealtCCY());
	        ps.setString(13, leg.getUSI());
	        ps.setString(14, leg.getUPI());

	    }
}
