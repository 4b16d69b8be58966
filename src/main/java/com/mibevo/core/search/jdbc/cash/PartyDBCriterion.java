/*
 * Tests one string criterion against two trade columns at once. It keeps a plain DBSearchCriterion
 * for each column and joins their two conditions in parentheses. PartyUserDBCriterion reuses it
 * with the user-name columns.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.PartyCriterion;
import com.mibevo.core.search.criterion.base.StringSearchCriterion;
import com.mibevo.core.search.db.DBSchema;
import com.mibevo.core.search.db.DBSearchCriterion;
import com.mibevo.core.search.db.MultiColumnDBCriterion;
import com.mibevo.core.util.ConditionalOperator;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Either party of the trade (T.CUSTOMER or T.PROVIDER). A negative operator (not equal, not in,
 * excluding) must hold for both parties, any other for one of them.
 */
public class PartyDBCriterion extends MultiColumnDBCriterion<String> {

	/**
	 * The set keeps insertion order, so the customer condition is always written first. Identity
	 * equality keeps both members even though they wrap the same criterion.
	 */
	private final Set<DBSearchCriterion<?>> partyCrits = new LinkedHashSet<>();

	public PartyDBCriterion(PartyCriterion searchCrit) {
		this(searchCrit, "CUSTOMER", "PROVIDER");
	}

	protected PartyDBCriterion(StringSearchCriterion searchCrit, String customerColumn, String providerColumn) {
		// The null column is never read, because the overridden getAsSQL uses only the two
		// members.
		super(searchCrit, TradeSearchLevel.TRADE, null);
		partyCrits.add(new DBSearchCriterion<>(searchCrit, TradeSearchLevel.TRADE, customerColumn));
		partyCrits.add(new DBSearchCriterion<>(searchCrit, TradeSearchLevel.TRADE, providerColumn));
	}

	@Override
	public String getAsSQL(DBSchema dbSchema) {
		switch (criterion.getOperator()) {
		case NOT_EQUALS:
		case NOT_IN_DISCRETE_SET:
		case EXCLUDING_RANGE:
			// Negative operators need AND. With OR, NOT_EQUALS 'X' would still match a trade where
			// X is one of the two parties. The other operators take OR, so that a match on either
			// party is enough.
			return getAsSQLMultiple(partyCrits, ConditionalOperator.AND, dbSchema, true);
		default:
			return getAsSQLMultiple(partyCrits, ConditionalOperator.OR, dbSchema, true);
		}
	}
}
