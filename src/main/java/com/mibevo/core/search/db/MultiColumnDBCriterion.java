/*
 * Builds one SQL condition out of several per-column conditions. A subclass keeps its own
 * DBSearchCriterion members and overrides getAsSQL to join their SQL with an AND or OR operator,
 * optionally wrapped in parentheses.
 */
package com.mibevo.core.search.db;

import com.mibevo.core.search.SearchCriterion;
import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.util.ConditionalOperator;

import java.util.Set;
import java.util.StringJoiner;

/**
 * A criterion whose condition joins the conditions of other criteria with AND or OR.
 */
public abstract class MultiColumnDBCriterion<T> extends DBSearchCriterion<T> {

	public MultiColumnDBCriterion(SearchCriterion<T> criterion, TradeSearchLevel searchLevel, String columnName) {
		super(criterion, searchLevel, columnName);
	}

	/**
	 * Calls each member's getAsSQL with the same schema, in the set's iteration order, and puts
	 * the operator's toString text between them. An empty set gives "" when not enclosed, and "()"
	 * when enclosed.
	 */
	protected String getAsSQLMultiple(Set<DBSearchCriterion<?>> criteria, ConditionalOperator operator,
			DBSchema dbSchema, boolean encloseInParentheses) {
		StringJoiner sql = encloseInParentheses ? new StringJoiner(" " + operator + " ", "(", ")")
				: new StringJoiner(" " + operator + " ");
		for (DBSearchCriterion<?> dbCrit : criteria)
			sql.add(dbCrit.getAsSQL(dbSchema));
		return sql.toString();
	}

	/**
	 * Joins two finished SQL strings the same way. For example, "T.A = 1" and "T.B = 2" joined by
	 * an operator whose text is OR give "(T.A = 1 OR T.B = 2)" when enclosed.
	 */
	protected String combineTwoSQLExpressions(String first, String second, ConditionalOperator operator,
			boolean encloseInParentheses) {
		String sql = first + " " + operator + " " + second;
		return encloseInParentheses ? "(" + sql + ")" : sql;
	}
}
