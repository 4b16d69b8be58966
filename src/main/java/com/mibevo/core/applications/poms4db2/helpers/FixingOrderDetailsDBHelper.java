/*
 * Writes one row per order into TRADE_FIXING_ORDER_DETAILS. getFixingOrderInsertPS prepares the
 * insert and logs its SQL at debug level on each call, and bindFixingOrderData then fills the
 * twelve positional parameters from the order's fixing fields.
 */
package com.mibevo.core.applications.poms4db2.helpers;

import com.mibevo.core.busutils.dps.DPSUtils;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.util.FixingOrderUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FixingOrderDetailsDBHelper {
    /**
     * This column list is also the source of the placeholders, so the bind positions in
     * bindFixingOrderData must follow this order.
     */
    private static final String FixingOrderInsertColumns =
        	  "OTID, "	          // 1
      		+ "FIXING_SERIES, "   // 2
      		+ "FIXING_DATE, "     // 3
      		+ "FIXING_TIME, "     // 4
      		+ "FIXING_TIMEZONE_CODE, "  // 5
      		+ "MAKER_FIXING_KEY, " // 6
      		+ "FIXING_REF_SPOT_RATE, "   // 7
      		+ "FIXING_REF_CUST_DIFF_PCT, "  // 8
      		+ "FIXING_REF_DEVIATION, "  // 9
      		+ "FIXING_REF_PRICE_DIFF, " // 10
      		+ "FIXING_REF_SIDE, "      // 11
                + "FIXING_REF_EXCEED "; // 12

    private static final String insertFixingOrderSQL =  
    		"INSERT INTO TRADE_FIXING_ORDER_DETAILS ("
    		+ FixingOrderInsertColumns 
    		+ ") VALUES ("
    		+ DBHelper.getColPlaceholders(FixingOrderInsertColumns)
    		+ ")";
    
    /**
     * The SQL is built once as a static constant, and a new statement is prepared on every call.
     */
    public static PreparedStatement getFixingOrderInsertPS(Connection conn) throws SQLException
    {
        // Log it
        Logger.debug(" insertFixingOrderSQL " + insertFixingOrderSQL); 
        return conn.prepareStatement(insertFixingOrderSQL); 
    }
    
    /**
     * Optional numeric and side fields are bound as their toString text, or as null when absent.
     */
    public static void bindFixingOrderData(BaseOrder order, PreparedStatement pst) throws SQLException{
    
        pst.setLong(1, order.getGtmsId());
    	pst.setString(2, order.getFixingSeries());
    	pst.setString(3, order.getFixingDateLocal());
    	// The fixing time is converted from the ATDL pattern to the POMS format before storage;
    	// the other date fields are stored as given.
    	pst.setString(4, FixingOrderUtils.convertToPOMSTimeFormat(FixingOrderUtils.atdlFixingTimePattern, order.getFixingTimeLocal()));
    	pst.setString(5, order.getFixingTimeZoneCode());
    	pst.setString(6, order.getMakerFixingKey());
    	pst.setString(7, order.getFixingQuoteSpotRate() != null ? order.getFixingQuoteSpotRate().toString() : null);
    	// The tolerance percentage has trailing zeros trimmed before it is stored, unlike the
    	// other numeric fields.
    	pst.setString(8, order.getFixingTolerancePct() != null ? DPSUtils.trimTrailingZeros(order.getFixingTolerancePct().toString(), 0) : null);
    	pst.setString(9, order.getFixingToleranceRefPrice() != null ? order.getFixingToleranceRefPrice().toString() : null);
    	pst.setString(10, order.getFixingToleranceExecPriceDif() != null ? order.getFixingToleranceExecPriceDif().toString() : null);
    	pst.setString(11, order.getFixingRefSide() != null ? order.getFixingRefSide().toString() : null);
    	// The exceed flag is stored as the single character T or F rather than as a boolean.
    	pst.setString(12, order.getExceedsFixingTolerance() ? "T" : "F");
    }
}
