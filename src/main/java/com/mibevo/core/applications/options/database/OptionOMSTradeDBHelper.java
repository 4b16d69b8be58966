/*
 * Reads option orders from two parallel table sets, the plain
 * OPTION_TRADES/OPTION_LEGS/OPTION_REQUIREMENTS tables and their OPTION_OMS_ counterparts, chosen
 * by an isOMS flag. Queries come in pairs: a get...PS method prepares a LoggableSelectStatement
 * from a fixed SQL string, and the matching run... method binds parameters and executes it, so one
 * prepared statement can be reused for many lookups. Version lookups read a single row into an
 * OptionOrderVersion. Full-order lookups join trades, legs and requirements, and
 * executeSelectStatement folds the flat rows back into OptionOrder objects with structures, legs
 * and allocations.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.applications.options.database.pojo.RootOrderIdAndVersion;
import com.mibevo.core.data.LoggableSelectStatement;
import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderStatus;
import com.mibevo.core.options.OptionStrategy;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.db.DBSearchCriteria;
import com.mibevo.core.util.Strings;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OptionOMSTradeDBHelper {

	private static final String tableName = "OPTION_TRADES";
	private static final String omsTableName = "OPTION_OMS_TRADES";
	/**
	 * Passed to LoggableSelectStatement.prepare as the table argument for the three-table join
	 * queries, in place of a single table name.
	 */
	private static final String omsTableList = omsTableName + "," + "OPTION_OMS_LEGS" + "," + "OPTION_OMS_REQUIREMENTS"; 
	private static final String tableList =  tableName + "," + "OPTION_LEGS" + "," + "OPTION_REQUIREMENTS"; 

	public static String getTableName(boolean isOMS) {
		return isOMS ? omsTableName : tableName;
	}

	
	/**
	 * The W, OL and S aliases declared here are the ones joinOptionTradesWithChildren, the ORDER
	 * BY clause and the criteria subqueries refer to, so both lists must keep the same aliases.
	 */
	public static final String aliasedTableList = " "+tableName+" W, "+"OPTION_LEGS"+" OL, "+"OPTION_REQUIREMENTS"+" S";
	public static final String aliasedOMSTableList = " "+omsTableName+" W, "+"OPTION_OMS_LEGS"+" OL, "+"OPTION_OMS_REQUIREMENTS"+" S";

	
	private static final String appName = "OptionOMSTradeDBHelper";
	
	/**
	 * The OMS version queries select only these five columns; the OMS table queries here never
	 * select ORDERBOOK_ID.
	 */
	private static String optionOMSOrderVersionColumns = "OPTION_TRADE_ID"+","
			+"ROOT_TRADE_ID"+","
			+"VERSION"+","
			+"MIBEVO_ID"+","
			+"MIBEVO_REQUEST_ID";

	/**
	 * Adds ORDERBOOK_ID for the plain table, which executeQuerySelectOptionOrderVersion reads only
	 * when isOMS is false.
	 */
	private static String optionOrderVersionColumns = optionOMSOrderVersionColumns+","
			+"ORDERBOOK_ID";

	
	/**
	 * Reads only the first row, so a query matching several rows yields whichever the database
	 * returns first; with no row it returns null. isOMS must match the column list the statement
	 * selected, since reading ORDERBOOK_ID from an OMS query would ask for a column that was not
	 * selected.
	 */
	private static OptionOrderVersion executeQuerySelectOptionOrderVersion(LoggableSelectStatement ps, boolean isOMS) throws SQLException {
		ResultSet rs =  ps.executeQuery(appName);
		if (rs.next()) {
			long rootOrderId = rs.getLong("ROOT_TRADE_ID");
			long persistentOrderId = rs.getLong("OPTION_TRADE_ID");
			long version = rs.getLong("VERSION");
			long mibevoId = rs.getLong("MIBEVO_ID");
			long mibevoRequestId = rs.getLong("MIBEVO_REQUEST_ID");
			OptionOrderVersion result = new OptionOrderVersion(rootOrderId, persistentOrderId, version, mibevoId, mibevoRequestId);
			if (!isOMS) {
				long orderBookId = rs.getLong("ORDERBOOK_ID");
				// A NULL ORDERBOOK_ID reads as 0 from getLong, so wasNull is checked to leave the
				// order book id unset instead of setting it to 0.
				if (!rs.wasNull()) {
					result.setOrderBookId(orderBookId);
				}
			}
			return result;
		} else {
			return null;
		}
		
	}

	
	
	/**
	 * The subquery finds the highest VERSION for the id and the outer query returns the row
	 * carrying it; for versions 1, 2 and 3 under one MIBEVO_ID, only the version 3 row comes back.
	 */
	private static String selectLatestOrderVersionByMibevoIdSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE MIBEVO_ID = ? "
			+" AND VERSION = "+" (SELECT MAX(VERSION) FROM "+tableName+" WHERE MIBEVO_ID = ?) ";
				
	private static final String selectLatestOMSOrderVersionByMibevoIdSQL =
			"SELECT "+optionOMSOrderVersionColumns+" FROM "+omsTableName+" WHERE MIBEVO_ID = ? "
			+" AND VERSION = "+" (SELECT MAX(VERSION) FROM "+omsTableName+" WHERE MIBEVO_ID = ?) ";

	public static LoggableSelectStatement getSelectLatestOrderVersionByMibevoIdPS(Connection conn, boolean isOMS) throws SQLException {
		if (isOMS)
			return LoggableSelectStatement.prepare(conn, omsTableName, selectLatestOMSOrderVersionByMibevoIdSQL);
		else
			return LoggableSelectStatement.prepare(conn, tableName, selectLatestOrderVersionByMibevoIdSQL);
	}

    /**
     * The id is bound twice because the SQL repeats the placeholder, once in the outer WHERE and
     * once in the MAX(VERSION) subquery. The isOMS flag must be the one the statement was prepared
     * with.
     */
    public static OptionOrderVersion runSelectLatestOrderVersionByMibevoId(LoggableSelectStatement ps, boolean isOMS, long mibevoId) throws SQLException {
    	ps.setLong(1, "MIBEVO_ID", mibevoId);
    	ps.setLong(2, "MIBEVO_ID", mibevoId);
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
    }

    

	/**
	 * Exists only for the plain table; there is no OMS variant.
	 */
	private static final String selectLatestOrderVersionByOrderBookIdSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE ORDERBOOK_ID = ? "
			+" AND VERSION = "+" (SELECT MAX(VERSION) FROM "+tableName+" WHERE ORDERBOOK_ID = ?) ";

	public static LoggableSelectStatement getSelectLatestOrderVersionByOrderBookIdPS(Connection conn) throws SQLException {
		return LoggableSelectStatement.prepare(conn, tableName, selectLatestOrderVersionByOrderBookIdSQL);
	}

    public static OptionOrderVersion runSelectLatestOrderVersionByOrderBookId(LoggableSelectStatement ps, long orderBookId) throws SQLException {
    	// Fixed to false because the statement always reads the plain table and selects
    	// ORDERBOOK_ID.
    	boolean isOMS = false;
    	ps.setLong(1, "ORDERBOOK_ID", orderBookId);
    	ps.setLong(2, "ORDERBOOK_ID", orderBookId);
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
    }


	/**
	 * Same latest-version pattern as the MIBEVO_ID query, keyed on the root trade id that all
	 * versions of an order share.
	 */
	private static final String selectLatestOrderVersionByRootOrderIdSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE ROOT_TRADE_ID = ? "
			+" AND VERSION =  (SELECT MAX(VERSION) "
			+"   FROM "+tableName+"   WHERE ROOT_TRADE_ID = ?) ";

	public static LoggableSelectStatement getSelectLatestOrderVersionByRootOrderIdPS(Connection conn) throws SQLException {
		return LoggableSelectStatement.prepare(conn, tableName, selectLatestOrderVersionByRootOrderIdSQL);
	}

    public static OptionOrderVersion runSelectLatestOrderVersionByRootOrderId(LoggableSelectStatement ps, long rootOrderId) throws SQLException {
    	boolean isOMS = false;
    	ps.setLong(1, "ROOT_TRADE_ID", rootOrderId);
    	ps.setLong(2, "ROOT_TRADE_ID", rootOrderId);
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
    }


    
	/**
	 * A client order id is matched together with the participant, so the same client order id from
	 * two participants stays separate; both conditions repeat in the subquery.
	 */
	private static final String selectLatestOrderVersionByClientOrderIdSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE CLIENT_ORDER_ID = ? AND "+"PARTICIPANT_A_ID"+"= ? "
		    +" AND VERSION =  (SELECT MAX(VERSION) "
			+"   FROM "+tableName+"   WHERE CLIENT_ORDER_ID = ? AND "+"PARTICIPANT_A_ID"+"= ?) ";

	public static LoggableSelectStatement getSelectLatestOrderVersionByClientOrderIdPS(Connection conn) throws SQLException {
		return LoggableSelectStatement.prepare(conn, tableName, selectLatestOrderVersionByClientOrderIdSQL);
	}

    /**
     * Binds in the order the placeholders appear: client order id and participant for the outer
     * query, then the same pair for the subquery.
     */
    public static OptionOrderVersion runSelectLatestOrderVersionByClientOrderId(LoggableSelectStatement ps, String clientOrderId, long participantId) throws SQLException {
    	boolean isOMS = false;
    	ps.setString(1, "CLIENT_ORDER_ID", clientOrderId);
    	ps.setLong(2, "PARTICIPANT_A_ID", participantId);
    	ps.setString(3, "CLIENT_ORDER_ID", clientOrderId);
    	ps.setLong(4, "PARTICIPANT_A_ID", participantId);
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
    }

    
	/**
	 * Picks one exact version rather than the latest.
	 */
	private static final String selectOptionOrderVersionByRootOrderIdAndVersionSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE ROOT_TRADE_ID = ? "
			+" AND VERSION = ? ";
	
	public static LoggableSelectStatement getSelectOptionOrderVersionPS(Connection conn) throws SQLException {
		return LoggableSelectStatement.prepare(conn, tableName, selectOptionOrderVersionByRootOrderIdAndVersionSQL);
	}

	/**
	 * Root id goes to placeholder 1 and version to placeholder 2, matching the WHERE clause order.
	 */
	public static OptionOrderVersion runSelectOptionOrderVersion(LoggableSelectStatement ps, RootOrderIdAndVersion rv) throws SQLException {
		boolean isOMS = false;
    	ps.setLong(1, "ROOT_TRADE_ID", rv.getRootOrderId());
    	ps.setLong(2, "VERSION", rv.getVersion());
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
	}    

	private static final String selectOrderVersionByMibevoRequestIdSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE "+"MIBEVO_REQUEST_ID"+" = ? ";
	private static final String selectOMSOrderVersionByMibevoRequestIdSQL =
			"SELECT "+optionOMSOrderVersionColumns+" FROM "+omsTableName+" WHERE "+"MIBEVO_REQUEST_ID"+" = ? ";
	
	public static LoggableSelectStatement getSelectOrderVersionByMibevoRequestIdPS(Connection conn, boolean isOMS) throws SQLException {
		if (isOMS)
			return LoggableSelectStatement.prepare(conn, omsTableName, selectOMSOrderVersionByMibevoRequestIdSQL);
		else
			return LoggableSelectStatement.prepare(conn, tableName, selectOrderVersionByMibevoRequestIdSQL);
	}

	/**
	 * Only one placeholder; if several rows share the request id, the first returned wins.
	 */
	public static OptionOrderVersion runSelectOrderVersionByMibevoRequestId(LoggableSelectStatement ps, boolean isOMS, long mibevoRequestId) throws SQLException {
    	ps.setLong(1, "MIBEVO_REQUEST_ID", mibevoRequestId);
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
	}

	
	
	private static String selectOrderVersionByPersistentOrderIdSQL =
			"SELECT "+optionOrderVersionColumns+" FROM "+tableName+" WHERE "+"OPTION_TRADE_ID"+" = ? ";
	private static String selectOMSOrderVersionByPersistentOrderIdSQL =
			"SELECT "+optionOMSOrderVersionColumns+" FROM "+omsTableName+" WHERE "+"OPTION_TRADE_ID"+" = ? ";

	private static final String selectOrderStatusByPersistentOrderIdSQL =
			"SELECT "+"STATUS"+" FROM "+tableName+" WHERE "+"OPTION_TRADE_ID"+" = ? ";
	private static final String selectOMSOrderStatusByPersistentOrderIdSQL =
			"SELECT "+"STATUS"+" FROM "+omsTableName+" WHERE "+"OPTION_TRADE_ID"+" = ? ";
	

	public static LoggableSelectStatement getSelectOrderVersionByPersistentOrderIdPS(Connection conn, boolean isOMS) throws SQLException {
		if (isOMS)
			return LoggableSelectStatement.prepare(conn, omsTableName, selectOMSOrderVersionByPersistentOrderIdSQL);
		else
			return LoggableSelectStatement.prepare(conn, tableName, selectOrderVersionByPersistentOrderIdSQL);
	}

	public static OptionOrderVersion runSelectOrderVersionByPersistentOrderId(LoggableSelectStatement ps, boolean isOMS, long persistentOrderId) throws SQLException {
    	ps.setLong(1, "OPTION_TRADE_ID", persistentOrderId);
		return executeQuerySelectOptionOrderVersion(ps, isOMS);
	}
	
	

	public static LoggableSelectStatement getSelectOrderStatusByPersistentOrderIdPS(Connection conn, boolean isOMS) throws SQLException {
		if (isOMS)
			return LoggableSelectStatement.prepare(conn, omsTableName, selectOMSOrderStatusByPersistentOrderIdSQL);
		else
			return LoggableSelectStatement.prepare(conn, tableName, selectOrderStatusByPersistentOrderIdSQL);
	}

    /**
     * Returns null both when no row matches and when STATUS is NULL; otherwise the database name
     * is mapped back through OptionOrderStatus.valueOfDBName. Works for either table, since both
     * status queries select the same single column.
     */
    public static OptionOrderStatus runSelectOrderStatusByPersistentOrderId(LoggableSelectStatement ps, long persistentOrderId) throws SQLException {
    	OptionOrderStatus status = null; 
    	ps.setLong(1, "OPTION_TRADE_ID", persistentOrderId);
		ResultSet rs =  ps.executeQuery(appName);
		if (rs.next()) {
			String statusStr = rs.getString("STATUS");
			if (statusStr != null) {
			    status = OptionOrderStatus.valueOfDBName(statusStr);
			}
		}
		return status;
    }	
	
	

	/**
	 * Column lists come from the trade, leg and requirement helpers, so each of their column sets
	 * must stay consistent with the W, OL and S aliases in the FROM list.
	 */
	private static final String selectOptionOMSTradesWithChildren =
			"SELECT "+SQLSelectColumnList.concatSQLColumns(OptionTradeDBHelper.selectOptionOMSTradesColsSQLFragment,
					OptionLegDBHelper.getSelectOptionOMSLegsColsSQLFragment(),
					OptionRequirementDBHelper.selectOptionOMSRequirementsColsSQLFragment)
					+" FROM "+aliasedOMSTableList;
			
	private static final String selectOptionTradesWithChildren =
			"SELECT "+SQLSelectColumnList.concatSQLColumns(OptionTradeDBHelper.selectOptionTradesColsSQLFragment,
					OptionLegDBHelper.getSelectOptionLegsColsSQLFragment(),
					OptionRequirementDBHelper.selectOptionRequirementsColsSQLFragment)
					+" FROM "+aliasedTableList;
	
	/**
	 * Inner join through the comma FROM list: each result row is one requirement of one leg of one
	 * trade, and a trade with no legs, or a leg with no requirements, yields no rows at all.
	 * Requirements are matched on both trade id and LEG_NUM.
	 */
	public static final String joinOptionTradesWithChildren =
			"W."+"OPTION_TRADE_ID"+" = OL."+"OPTION_TRADE_ID"	
			+" AND OL."+"OPTION_TRADE_ID"+" = S."+"OPTION_TRADE_ID"
			+" AND OL."+"LEG_NUM"+" = S."+"LEG_NUM"+" ";
	
	/**
	 * Groups rows by trade, then structure, leg and requirement. populateOptionOrderChildren
	 * depends on this: it adds a structure the first time a higher STRUCTURE_NUM appears, so
	 * within a trade structure numbers must arrive in ascending order.
	 */
	private static final String selectOptionTradesOrderByClause =
			" ORDER BY S."+"OPTION_TRADE_ID"
			+", OL."+"STRUCTURE_NUM"
			+", OL."+"LEG_NUM"
			+", S."+"REQ_NUM"+" ";
	
	
	/**
	 * Shared by the plain and OMS variants, which is possible because both use the same aliases.
	 */
	private static final String selectByPersistentOrderIdWhereClause =
			" WHERE W."+"OPTION_TRADE_ID"+" = ? "
			+" AND "+joinOptionTradesWithChildren;
	
	private static final String selectOptionTradesByPersistentOrderId =
			selectOptionTradesWithChildren
			+selectByPersistentOrderIdWhereClause
			+selectOptionTradesOrderByClause;
	
	private static final String selectOMSOptionTradesByPersistentOrderId =
			selectOptionOMSTradesWithChildren
			+selectByPersistentOrderIdWhereClause
			+selectOptionTradesOrderByClause;

	
    public static LoggableSelectStatement getSelectOptionTradesByPersistentOrderIdPS(Connection conn, boolean isOMS) throws SQLException {
        if (isOMS) 
        	return LoggableSelectStatement.prepare(conn, omsTableList, selectOMSOptionTradesByPersistentOrderId);
        else
            return LoggableSelectStatement.prepare(conn, tableList, selectOptionTradesByPersistentOrderId);
    }

    /**
     * An id of 0 is refused before binding, so a default zero id never silently finds nothing.
     * Returns the first order built from the rows, or null when none survived reading.
     */
    public static OptionOrder runSelectOptionTradeByPersistentOrderId(LoggableSelectStatement ps, boolean isOMS, long persistentOrderId) throws SQLException {
        if (persistentOrderId == 0)
        	throw new IllegalArgumentException("Undefined PersistentOrderId");
    	ps.setLong(1, "OPTION_TRADE_ID", persistentOrderId);
    	List<OptionOrder> orderList = executeSelectStatement(ps, isOMS);
    	if (orderList != null && orderList.size() > 0) {
    		return orderList.get(0);
    	} else {
    		return null;
    	}
    }

    

	/**
	 * Starts from the trade-level clause and appends leg and requirement conditions as IN
	 * subqueries, each only when its clause is non-empty. The subqueries redeclare the OL and S
	 * aliases on their own tables, so leg and requirement criteria written against those aliases
	 * resolve inside the subquery. For example, a trade clause plus a leg clause gives: trade
	 * clause AND W.OPTION_TRADE_ID IN (SELECT OPTION_TRADE_ID FROM OPTION_LEGS OL WHERE leg
	 * clause).
	 */
	public static String getOptionsCriteriaWhereClause(DBSearchCriteria criteria, boolean isOMS) {
    	  String tradeWhereClause = criteria.getSQLWhereClause(TradeSearchLevel.TRADE);
    	  String legWhereClause = criteria.getSQLWhereClause(TradeSearchLevel.LEG);
    	  String reqWhereClause = criteria.getSQLWhereClause(TradeSearchLevel.REQUIREMENT);
    	    	  
    	  String whereClause = tradeWhereClause;
    	  // The OMS branch differs only in the subquery tables, OPTION_OMS_LEGS and
    	  // OPTION_OMS_REQUIREMENTS.
    	  if (isOMS) {
    		  	if (!Strings.isNullOrEmpty(legWhereClause))
    			whereClause = whereClause + " AND W."+"OPTION_TRADE_ID" 
				+" IN "
				+" (SELECT "+"OPTION_TRADE_ID"+" FROM "+"OPTION_OMS_LEGS"+" OL WHERE "
					    +legWhereClause
					    +") ";
    		  	if (!Strings.isNullOrEmpty(reqWhereClause))
    		  		whereClause = whereClause + " AND S."+"OPTION_TRADE_ID" 
								+" IN "
								+" (SELECT "+"OPTION_TRADE_ID"+" FROM "+"OPTION_OMS_REQUIREMENTS"+" S WHERE "
									    +reqWhereClause
		   					    +") ";

    	  } else {
  		  	if (!Strings.isNullOrEmpty(legWhereClause))
			whereClause = whereClause + " AND W."+"OPTION_TRADE_ID" 
			+" IN "
			+" (SELECT "+"OPTION_TRADE_ID"+" FROM "+"OPTION_LEGS"+" OL WHERE "
				    +legWhereClause
				    +") ";
  		  	if (!Strings.isNullOrEmpty(reqWhereClause))
  		  		whereClause = whereClause + " AND S."+"OPTION_TRADE_ID" 
							+" IN "
							+" (SELECT "+"OPTION_TRADE_ID"+" FROM "+"OPTION_REQUIREMENTS"+" S WHERE "
								    +reqWhereClause
	   					    +") ";
    	  }
    	  return whereClause;
    }


    
    
	/**
	 * The single placeholder takes the status's database name, qualified with W so it filters
	 * trades, not legs.
	 */
	private static final String selectOptionTradesByStatusSQL =
		    selectOptionTradesWithChildren
		    +" WHERE "+ "W" + "."+"STATUS"+" = ? "
		    +" AND "+joinOptionTradesWithChildren
		    +selectOptionTradesOrderByClause;
	
	private static final String selectOMSOptionTradesByStatusSQL =
		    selectOptionOMSTradesWithChildren
		    +" WHERE "+ "W" + "."+"STATUS"+" = ? "
		    +" AND "+joinOptionTradesWithChildren
		    +selectOptionTradesOrderByClause;
	
	
    public static LoggableSelectStatement getSelectOptionTradesByStatusPS(Connection conn, boolean isOMS) throws SQLException {
        if (isOMS)
        	return LoggableSelectStatement.prepare(conn, omsTableList, selectOMSOptionTradesByStatusSQL);
        else
        	return LoggableSelectStatement.prepare(conn, tableList, selectOptionTradesByStatusSQL);
    }

    
    /**
     * The status is converted with getDBName, the same naming that valueOfDBName reverses when
     * reading a status back.
     */
    public static List<OptionOrder> runSelectOptionTradesByStatus(LoggableSelectStatement ps, boolean isOMS, OptionOrderStatus status) throws SQLException {
    	  ps.setString(1, "STATUS", status.getDBName());
    	  return executeSelectStatement(ps, isOMS);
    }
    

    
  
    /**
     * The criteria become part of the SQL text, so a new statement is prepared for each criteria
     * object instead of binding values. The whole clause is appended after the join with AND.
     */
    public static LoggableSelectStatement getSelectOptionTradesByCriteriaPS(Connection conn, boolean isOMS, DBSearchCriteria optionsCriteria) throws SQLException {
    	String sql =
    			(isOMS ? selectOptionOMSTradesWithChildren : selectOptionTradesWithChildren)
            		+" WHERE "+ joinOptionTradesWithChildren
    		        +" AND "+getOptionsCriteriaWhereClause(optionsCriteria, isOMS)
    		        +selectOptionTradesOrderByClause;
        return LoggableSelectStatement.prepare(conn, isOMS ? omsTableList : tableList, sql);
    }


	/**
	 * Executes a prepared statement without binding anything, as fits statements such as the
	 * criteria query, which binds nothing itself.
	 */
	public static List<OptionOrder> runSelectOptionTradesWithNoParameters(LoggableSelectStatement ps, boolean isOMS) throws SQLException {
	  	  return executeSelectStatement(ps, isOMS);
	}


 /**
  * Plain table only. TRADE_DATE uses >=, so trades on the minimum date itself are included.
  */
 private static final String selectOptionTradesByTradeDateAndStatusSQL =
    selectOptionTradesWithChildren
    +" WHERE "+ "W" + "."+"STATUS"+" = ? "
    +" AND "+ "W" + "."+"TRADE_DATE"+" >= ? "
    +" AND "+joinOptionTradesWithChildren
    +selectOptionTradesOrderByClause;
	
    public static LoggableSelectStatement getSelectOptionTradesByTradeDateAndStatusPS(Connection conn) throws SQLException {
        return LoggableSelectStatement.prepare(conn, tableList, selectOptionTradesByTradeDateAndStatusSQL);
    }

    
    /**
     * Status goes to placeholder 1 and the date to placeholder 2, as in the WHERE clause.
     */
    public static List<OptionOrder> runSelectOptionTradesByTradeDateAndStatus(LoggableSelectStatement ps, OptionOrderStatus status, DiscreteDate minTradeDate) throws SQLException {
    	  boolean isOMS = false;
    	  ps.setString(1, "STATUS", status.getDBName());
    	  ps.setDate(2, "TRADE_DATE", minTradeDate.asSqlDate());
    	  return executeSelectStatement(ps, isOMS);
    }
	
    
    
    private static final String selectOptionTradesByMinTradeDateSQL =
       selectOptionTradesWithChildren
       +" WHERE "+ "W" + "."+"TRADE_DATE"+" >= ? "
       +" AND "+joinOptionTradesWithChildren
       +selectOptionTradesOrderByClause;
    	
    public static LoggableSelectStatement getSelectOptionTradesByMinTradeDatePS(Connection conn) throws SQLException {
        return LoggableSelectStatement.prepare(conn, tableList, selectOptionTradesByMinTradeDateSQL);
    }


    /**
     * The DiscreteDate is converted with asSqlDate before binding.
     */
    public static List<OptionOrder> runSelectOptionTradesByMinTradeDate(LoggableSelectStatement ps, DiscreteDate minTradeDate) throws SQLException {
    	  boolean isOMS = false;
    	  ps.setDate(1, "TRADE_DATE", minTradeDate.asSqlDate());
    	  return executeSelectStatement(ps, isOMS);
    }
    
    

    /**
     * Walks the joined rows once. The first row of a trade builds its OptionOrder, and every row,
     * that one included, adds its structure, leg and requirement. A trade whose columns or
     * children fail to read is dropped and its id remembered, so its remaining rows are skipped.
     * Returns an empty list, never null, when nothing is read.
     */
    public static List<OptionOrder> executeSelectStatement(LoggableSelectStatement ps, boolean isOMS) throws SQLException {
    	
    	Map<Long, OptionOrder> orders = new HashMap<Long, OptionOrder>();
		// Shared across all orders in this result set and keyed by OPTION_LEG_ID, so a leg spread
		// over several requirement rows is built once and receives each further requirement.
		Map<Long, OptionTrade> legs = new HashMap<Long, OptionTrade>();
    	// Keeps first-seen order, which the HashMap alone would lose.
    	List<Long> persistentOrderIds = new ArrayList<Long>();
    	Set<Long> invalidPersistentOrderIds = new HashSet<Long>();
    	// Trade columns are read under the W_ label prefix.
    	String pfx = "W_";
    	int rowCount = 0;
    	ResultSet rs =  ps.executeQuery(appName);
    	while (rs.next()) {
    		    rowCount++;
     		    long persistentOrderId = rs.getLong(pfx+"OPTION_TRADE_ID");
    		    if (rs.wasNull()) {
    		    	Logger.error(appName+"::executeSelectStatement(): Null "+"OPTION_TRADE_ID"+". Ignoring row.");
    		    } else if (!invalidPersistentOrderIds.contains(new Long(persistentOrderId))) {
    		    	    OptionOrder order = orders.get(persistentOrderId);
    		    	    if (order == null) {
    		    	    	try {
    		    	    	   // Trade columns are read only from the first row of each trade,
    		    	    	   // since they repeat on every later row.
    		    	    	   order = OptionTradeDBHelper.unmarshalOptionTradesColumns(rs, persistentOrderId, isOMS);
    		    	    	} catch (IllegalArgumentException e) {
    		    	    		Logger.error(appName, "Error Reading OptionTradeColumns", persistentOrderId,"from Table:", getTableName(isOMS), ":", e);
    		    	    		invalidPersistentOrderIds.add(new Long(persistentOrderId));
    		    	    		// Skips building children from this row; later rows of the same
    		    	    		// trade are filtered out by the invalid-id check above.
    		    	    		continue;
    		    	    	}
    		    	    	orders.put(persistentOrderId, order);
    		    	    	persistentOrderIds.add(persistentOrderId);
    		    	    }
    		    	    if (order != null) {
    		    	    	try {
    		    	    	populateOptionOrderChildren(rs, order, legs, isOMS);
    		    	    	} catch (IllegalArgumentException e) {
    		    	    		Logger.error(appName, "Error Reading OptionTrade", persistentOrderId,"from Table:", getTableName(isOMS), ":", e.getMessage());
    		    	    		// Once any child row fails, the partly built order is removed and
    		    	    		// the id marked invalid, so no order with missing legs or
    		    	    		// allocations is returned.
    		    	    		orders.remove(persistentOrderId);
    		    	    		persistentOrderIds.remove(persistentOrderId);
    		    	    		invalidPersistentOrderIds.add(new Long(persistentOrderId));
    		    	    	}
    		    	    }
    		    }
    	}
    	if (LoggableSelectStatement.isTrace()) Logger.debug(appName, appName+":", "SQL Execution returned", rowCount, "rows");
    	
    	// Collect the orders into a list in the order they were first read
    	List<OptionOrder> result = new ArrayList<OptionOrder>();
    	for (Long id: persistentOrderIds) {
    		OptionOrder order = orders.get(id);
    		if (order != null) {
    			// Every returned order is flagged with the table set it came from.
    			order.setOMS(isOMS);
    		   result.add(order);
    		}
    	}
    	return result;
    }

    
    

	/**
	 * Builds the child objects for one row. Leg columns use the OL_ prefix. Any missing key or
	 * unknown strategy throws IllegalArgumentException, which executeSelectStatement uses to drop
	 * the whole order.
	 */
	private static void populateOptionOrderChildren(ResultSet rs, OptionOrder order, Map<Long, OptionTrade> processedLegs, boolean isOMS) throws SQLException, IllegalArgumentException {
		boolean isNewOptionTrade = false;
		
    	String pfx = "OL_";
    	long structureNum = rs.getLong(pfx+"STRUCTURE_NUM");
    	if (rs.wasNull()) throw new IllegalArgumentException("Undefined Leg Structure Number");
    	int structureIndex = new Long(structureNum).intValue();
    	int numberOfStructures = order.numberOfStructures();
    	OptionStructure optionStructure;
    	// Adds exactly one structure when the index is past the end. For example, with no
    	// structures yet, STRUCTURE_NUM 0 gives 0+1 > 0 and adds structure 0; another row with 0
    	// gives 1 > 1, false, and reuses it; STRUCTURE_NUM 1 gives 2 > 1 and adds structure 1.
    	if (structureIndex+1 > numberOfStructures) { // need to add new structure
    		order.addStructure();
    		optionStructure = order.getStructure(structureIndex);
    		// The strategy is read and set only when the structure is created, so later rows of
    		// the same structure do not re-read it.
    		long structureTypeId = rs.getLong(pfx+"STRUCTURE_TYPE_ID");
    		if (rs.wasNull()) throw new IllegalArgumentException("Undefined Leg Structure Type Id");
    		OptionStrategy strategy = OptionStrategy.valueOfId(new Long(structureTypeId).intValue());
    		if (strategy == null) {
    			throw new IllegalArgumentException("Undefined Strategy " + structureTypeId);
    		}
    		optionStructure.setStrategy(strategy);
    	} else {
    		optionStructure = order.getStructure(structureIndex);
    	}
		
    	
    	long optionLegId = rs.getLong(pfx+"OPTION_LEG_ID");
    	if (rs.wasNull()) throw new IllegalArgumentException("Undefined Option Leg Id");
    	
    	// Looks up the leg by OPTION_LEG_ID, not by LEG_NUM.
    	OptionTrade optionTrade = processedLegs.get(new Long(optionLegId));
    	if (optionTrade == null) {
    		// The first row of a leg creates it and attaches it to the current structure.
    		optionTrade = OptionLegDBHelper.unmarshalLegsColumns(rs, isOMS, optionStructure);
    		isNewOptionTrade = true;
    		optionStructure.addOption(optionTrade);
    		processedLegs.put(new Long(optionLegId), optionTrade);
    	}

    	OptionTrade.OptionAllocation newAllocation = OptionRequirementDBHelper.unmarshalRequirementsColumns(rs, optionTrade, isOMS);
    	// The first requirement of a new leg sets its allocation and each later row adds one. For
    	// a leg with requirements 1 and 2, row one calls setOptionAllocation and row two calls
    	// addOptionAllocation.
    	if (isNewOptionTrade) {
    		optionTrade.setOptionAllocation(newAllocation);
    	} else {
    		optionTrade.addOptionAllocation(newAllocation);
    	}
	}

    

	/**
	 * Prints the assembled plain-table select, letting the concatenated SQL be inspected without a
	 * database.
	 */
	public static void main(String[] args) {
		System.out.println(selectOptionTradesWithChildren);

	}
	

}
