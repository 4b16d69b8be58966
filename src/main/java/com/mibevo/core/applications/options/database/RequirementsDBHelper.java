package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.options.BaseTrade;

import java.sql.ResultSet;
import java.sql.SQLException;

import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.price;

/**
 * The requirement (allocation) columns of a cash trade (alias R, labels R_COL), which
 * OPTION_OMS_HEDGE_REQUIREMENTS and the cash REQUIREMENTS table both hold.
 */
public class RequirementsDBHelper {

	private static final String[] columns = { "REQ_ID", "ACCOUNT", "CUST_BUY_SELL", "DEALT_AMT" };

	private static final String selectColsSQLFragment = SQLSelectColumnList.createSelectSQLFragment("R", columns);

	public static String getSelectOMSHedgeRequirementsColsSQL() {
		return selectColsSQLFragment;
	}

	/** The account, amount and side, the side on ccy1 as stored (Buy: ASK). */
	public static void unmarshalOMSHedgeRequirementsColumns(ResultSet rs, BaseTrade.Allocation allocation, String gtmsId) throws SQLException {
		allocation.setAccount(rs.getString("R_ACCOUNT"));
		allocation.setAmount(price(rs, "R_DEALT_AMT"));
		allocation.setTradeSide(LegsDBHelper.buySell(rs, "R_CUST_BUY_SELL", gtmsId));
	}
}
