package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.ExecutionMethod;
import com.mibevo.core.options.OptionHedgeType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderStatus;
import com.mibevo.core.util.FXAPrice;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

/**
 * The columns of OPTION_TRADES and OPTION_OMS_TRADES (alias W, labels W_COL) that make an option
 * order, and the readers of typed columns that the option and cash helpers share. The OMS table
 * has the same columns.
 */
public class OptionTradeDBHelper {

	private static final String[] columns = { "OPTION_TRADE_ID", "ROOT_TRADE_ID", "VERSION", "MIBEVO_ID",
			"MIBEVO_REQUEST_ID", "CLIENT_ORDER_ID", "OFF_CORE_ID", "STATUS", "TRADE_DATE", "CCY1", "CCY2", "PREMIUM_CCY",
			"PARTICIPANT_A", "PARTICIPANT_B", "CLIENT", "USER_NAME", "EXECUTION_METHOD", "HEDGE_TYPE",
			"EXECUTING_PROVIDER", "USI" };

	public static final String selectOptionTradesColsSQLFragment = SQLSelectColumnList.createSelectSQLFragment("W", columns);
	public static final String selectOptionOMSTradesColsSQLFragment = selectOptionTradesColsSQLFragment;

	/**
	 * The order of the trade columns, without structures. A missing currency or status, or an
	 * unknown status, execution method or hedge type, throws IllegalArgumentException.
	 */
	public static OptionOrder unmarshalOptionTradesColumns(ResultSet rs, long persistentOrderId, boolean isOMS) throws SQLException {
		String pfx = "W_";
		OptionOrder order = new OptionOrder(required(rs, pfx + "CCY1"), required(rs, pfx + "CCY2"));
		order.setPersistentOrderId(persistentOrderId);
		order.setRootOrderId(rs.getLong(pfx + "ROOT_TRADE_ID"));
		order.setVersion(rs.getLong(pfx + "VERSION"));
		order.setMibevoId(rs.getLong(pfx + "MIBEVO_ID"));
		order.setMibevoRequestId(rs.getLong(pfx + "MIBEVO_REQUEST_ID"));
		order.setClientOrderId(rs.getString(pfx + "CLIENT_ORDER_ID"));
		order.setOffCoreId(rs.getString(pfx + "OFF_CORE_ID"));
		order.setStatus(lookup(rs, pfx + "STATUS", OptionOrderStatus::valueOfDBName, null));
		if (order.getStatus() == null)
			throw new IllegalArgumentException("Undefined STATUS");
		order.getPricingParams().setTradeDate(date(rs, pfx + "TRADE_DATE"));
		order.setPremiumCcy(rs.getString(pfx + "PREMIUM_CCY"));
		order.setParticipantA(rs.getString(pfx + "PARTICIPANT_A"));
		order.setParticipantB(rs.getString(pfx + "PARTICIPANT_B"));
		order.setClient(rs.getString(pfx + "CLIENT"));
		order.setUser(rs.getString(pfx + "USER_NAME"));
		order.setExecutionMethod(lookup(rs, pfx + "EXECUTION_METHOD", ExecutionMethod::valueOfShortName, order.getExecutionMethod()));
		order.setHedgeType(lookup(rs, pfx + "HEDGE_TYPE", OptionHedgeType::valueOfShortName, order.getHedgeType()));
		order.setExecutingProvider(rs.getString(pfx + "EXECUTING_PROVIDER"));
		order.setUSI(rs.getString(pfx + "USI"));
		order.setOMS(isOMS);
		return order;
	}

	/** The text of the column; IllegalArgumentException when NULL. */
	static String required(ResultSet rs, String label) throws SQLException {
		String text = rs.getString(label);
		if (text == null)
			throw new IllegalArgumentException("Undefined " + label);
		return text;
	}

	/**
	 * The value that byName gives for the column's text; ifNull when NULL, IllegalArgumentException
	 * when byName knows no such value.
	 */
	static <E> E lookup(ResultSet rs, String label, Function<String, E> byName, E ifNull) throws SQLException {
		String text = rs.getString(label);
		if (text == null)
			return ifNull;
		E value = byName.apply(text);
		if (value == null)
			throw new IllegalArgumentException("Unknown " + label + " " + text);
		return value;
	}

	/** The number as stored, or null. */
	static FXAPrice price(ResultSet rs, String label) throws SQLException {
		String text = rs.getString(label);
		return text == null ? null : new FXAPrice(text);
	}

	/** The day, or an invalid date for NULL. */
	static DiscreteDate date(ResultSet rs, String label) throws SQLException {
		Date date = rs.getDate(label);
		return date == null ? new DiscreteDate() : new DiscreteDate(date.toLocalDate());
	}
}
