package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;

import java.sql.ResultSet;
import java.sql.SQLException;

import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.lookup;
import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.price;

/**
 * The columns of OPTION_REQUIREMENTS and OPTION_OMS_REQUIREMENTS (alias S, labels S_COL): one
 * allocation of a leg each. The OMS table has the same columns.
 */
public class OptionRequirementDBHelper {

	private static final String[] columns = { "REQ_NUM", "ACCOUNT", "SIDE", "AMOUNT", "LEI" };

	public static final String selectOptionRequirementsColsSQLFragment = SQLSelectColumnList.createSelectSQLFragment("S", columns);
	public static final String selectOptionOMSRequirementsColsSQLFragment = selectOptionRequirementsColsSQLFragment;

	/** A new allocation of the leg, not added to it; on the leg's side when SIDE is NULL. */
	public static OptionTrade.OptionAllocation unmarshalRequirementsColumns(ResultSet rs, OptionTrade leg, boolean isOMS) throws SQLException {
		String pfx = "S_";
		OptionTrade.OptionAllocation allocation = leg.createAllocation();
		allocation.setTradeSide(lookup(rs, pfx + "SIDE", PriceSide::valueOf, allocation.getTradeSide()));
		allocation.setAccount(rs.getString(pfx + "ACCOUNT"));
		allocation.setAmount(price(rs, pfx + "AMOUNT"));
		allocation.setLEI(rs.getString(pfx + "LEI"));
		return allocation;
	}
}
