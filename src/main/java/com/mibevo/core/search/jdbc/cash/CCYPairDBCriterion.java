/*
 * Matches a currency pair against the trade's base and terms currency columns joined together in
 * the SQL, because no single column holds the pair.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.CCYPairCriterion;
import com.mibevo.core.search.db.DBSchema;
import com.mibevo.core.search.db.DBSearchCriterion;

/**
 * The trade's currency pair, its base and terms currencies run together (EURUSD).
 */
public class CCYPairDBCriterion extends DBSearchCriterion<String> {

	public CCYPairDBCriterion(CCYPairCriterion searchCrit) {
		// No column name is given here; the overridden getColumnSQL builds the column expression,
		// so this null is never read.
		super(searchCrit, TradeSearchLevel.TRADE, null);
	}

	@Override
	protected String getColumnSQL(DBSchema dbSchema) {
		String alias = dbSchema.getAlias(TradeSearchLevel.TRADE);
		// With the alias T this gives T.BASE_CCY || T.TERMS_CCY, which is then compared with
		// operands such as 'EURUSD'.
		return alias + ".BASE_CCY || " + alias + ".TERMS_CCY";
	}
}
