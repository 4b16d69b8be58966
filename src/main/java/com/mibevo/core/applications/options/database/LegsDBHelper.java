package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.SQLSelectColumnList;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.PriceSide;

import java.sql.ResultSet;
import java.sql.SQLException;

import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.date;
import static com.mibevo.core.applications.options.database.OptionTradeDBHelper.price;

/**
 * The leg columns of a cash trade (alias L, labels L_COL), which OPTION_OMS_HEDGE_LEGS and the
 * cash LEGS table both hold.
 */
public class LegsDBHelper {

	private static final String[] columns = { "LEG_ID", "CUST_BUY_SELL", "DEALT_CCY", "DEALT_AMT", "CONTRA_AMT", "VALUE_DATE" };

	private static final String selectColsSQLFragment = SQLSelectColumnList.createSelectSQLFragment("L", columns);

	public static String getSelectOMSHedgeLegsColumnsSQL() {
		return selectColsSQLFragment;
	}

	/**
	 * The leg's dealt currency and amount as the trade's notional, its contra amount, value date
	 * and side. CUST_BUY_SELL (Buy or Sell) is the customer's on ccy1; the trade's side is on the
	 * notional, so it is flipped for a ccy2 notional.
	 */
	public static void unmarshalOMSHedgeLegsColumns(ResultSet rs, String gtmsId, BaseTrade trade) throws SQLException {
		String dealtCcy = rs.getString("L_DEALT_CCY");
		if (dealtCcy != null)
			trade.setNotionalCcy(dealtCcy);
		trade.setNotionalAmount(price(rs, "L_DEALT_AMT"));
		trade.setCounterAmount(price(rs, "L_CONTRA_AMT"));
		trade.setValueDate(date(rs, "L_VALUE_DATE"));
		PriceSide side = buySell(rs, "L_CUST_BUY_SELL", gtmsId);
		trade.setSide(trade.getNotionalCcy().equals(trade.getCcy2()) ? side.getFlip() : side);
	}

	/** Buy: ASK (the customer buys), Sell: BID; anything else throws IllegalArgumentException. */
	static PriceSide buySell(ResultSet rs, String label, String gtmsId) throws SQLException {
		String text = rs.getString(label);
		if ("Buy".equals(text))
			return PriceSide.ASK;
		if ("Sell".equals(text))
			return PriceSide.BID;
		throw new IllegalArgumentException("Trade " + gtmsId + ": " + label + " " + text);
	}
}
