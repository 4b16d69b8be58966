/*
 * Maps one row of an option-leg query to an OptionTrade. The select fragment lists the leg columns
 * under alias OL, and the reader fetches them back by their OL_ labels through
 * OptionTradeDBHelper's shared readers for required text, looked-up values, prices and dates.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.options.Contract;
import com.mibevo.core.options.OptionStrikeType;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionSubStrategy;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.SettlementType;

import java.sql.ResultSet;
import java.sql.SQLException;

import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.date;
import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.lookup;
import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.price;
import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.required;

/**
 * The columns of OPTION_LEGS and OPTION_OMS_LEGS (alias OL, labels OL_COL): one option leg of a
 * structure each. The OMS table has the same columns.
 */
public class OptionLegDBHelper {

	/**
	 * Each label read below is OL_ plus one of these names, so a column added here must also be
	 * read there, and a label read but not listed makes the JDBC getter throw SQLException.
	 */
	private static final String[] columns = { "OPTION_LEG_ID", "LEG_NUM", "STRUCTURE_NUM", "STRUCTURE_TYPE_ID",
			"SUB_STRATEGY", "CCY1", "CCY2", "SIDE", "CALL_PUT", "CONTRACT", "STRIKE_TYPE", "STRIKE", "NOTIONAL_CCY",
			"NOTIONAL_AMT", "COUNTER_AMT", "CUT", "EXPIRY_DATE", "DELIVERY_DATE", "SETTLEMENT_TYPE" };

	/**
	 * Built once at class load and returned by both getters.
	 */
	private static final String selectColsSQLFragment = SQLSelectColumnList.createSelectSQLFragment("OL", columns);

	public static String getSelectOptionLegsColsSQLFragment() {
		return selectColsSQLFragment;
	}

	/**
	 * The two tables have the same columns, so the fragment is the same.
	 */
	public static String getSelectOptionOMSLegsColsSQLFragment() {
		return selectColsSQLFragment;
	}

	/**
	 * The leg of the row, without allocations; its sub-strategy, when given, goes to the
	 * structure. CALL_PUT is C or P. A missing currency or an unknown value throws
	 * IllegalArgumentException.
	 */
	public static OptionTrade unmarshalLegsColumns(ResultSet rs, boolean isOMS, OptionStructure structure) throws SQLException {
		String pfx = "OL_";
		// A NULL CCY1 or CCY2 throws before anything else is read, leaving the structure
		// untouched.
		OptionTrade leg = new OptionTrade(required(rs, pfx + "CCY1"), required(rs, pfx + "CCY2"));
		// A NULL SUB_STRATEGY keeps the structure's current value, so across several legs the last
		// non-NULL row wins.
		structure.setSubStrategy(lookup(rs, pfx + "SUB_STRATEGY", OptionSubStrategy::getEnumByName, structure.getSubStrategy()));
		leg.setSide(lookup(rs, pfx + "SIDE", PriceSide::valueOf, null));
		// For example, P gives FALSE, while X maps to null, so lookup throws "Unknown OL_CALL_PUT
		// X"; NULL keeps the leg's default.
		leg.setCall(lookup(rs, pfx + "CALL_PUT", t -> t.equals("C") ? Boolean.TRUE : t.equals("P") ? Boolean.FALSE : null, leg.isCall()));
		leg.setContract(lookup(rs, pfx + "CONTRACT", Contract::valueOfName, leg.getContract()));
		leg.setStrikeType(lookup(rs, pfx + "STRIKE_TYPE", OptionStrikeType::valueOfDBName, leg.getStrikeType()));
		leg.setRate(price(rs, pfx + "STRIKE"));
		// Any non-NULL text is taken as the currency unchecked; only NULL keeps the leg's default.
		leg.setNotionalCcy(lookup(rs, pfx + "NOTIONAL_CCY", t -> t, leg.getNotionalCcy()));
		leg.setNotionalAmount(price(rs, pfx + "NOTIONAL_AMT"));
		leg.setCounterAmount(price(rs, pfx + "COUNTER_AMT"));
		leg.setCut(rs.getString(pfx + "CUT"));
		// A NULL date becomes an invalid DiscreteDate, not null.
		leg.setExpiry(date(rs, pfx + "EXPIRY_DATE"));
		leg.setDelivery(date(rs, pfx + "DELIVERY_DATE"));
		leg.setSettlementType(lookup(rs, pfx + "SETTLEMENT_TYPE", SettlementType::valueOf, leg.getSettlementType()));
		return leg;
	}
}
