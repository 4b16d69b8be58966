package com.mibevo.core.search.db;

import com.mibevo.core.search.SearchCriterion;
import com.mibevo.core.search.TradeSearchLevel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.StringJoiner;

/**
 * A search criterion as a condition on one column of the trade, leg or requirement table. The
 * operands are written into the SQL as literals: the search statements run with no parameters.
 * Equality is identity, so criteria on one column are distinct members of a set.
 */
public class DBSearchCriterion<T> {

	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	protected final SearchCriterion<T> criterion;
	private final TradeSearchLevel searchLevel;
	private final String columnName;

	public DBSearchCriterion(SearchCriterion<T> criterion, TradeSearchLevel searchLevel, String columnName) {
		this.criterion = criterion;
		this.searchLevel = searchLevel;
		this.columnName = columnName;
	}

	public TradeSearchLevel getSearchLevel() {
		return searchLevel;
	}

	/** The criterion's condition on the columns of the schema's tables. */
	public String getAsSQL(DBSchema dbSchema) {
		String column = getColumnSQL(dbSchema);
		List<T> operands = criterion.getOperands();
		switch (criterion.getOperator()) {
		case BETWEEN_RANGE:
			return column + " BETWEEN " + toSQL(operands.get(0)) + " AND " + toSQL(operands.get(1));
		case EXCLUDING_RANGE:
			return column + " NOT BETWEEN " + toSQL(operands.get(0)) + " AND " + toSQL(operands.get(1));
		case IN_DISCRETE_SET:
		case NOT_IN_DISCRETE_SET:
			StringJoiner set = new StringJoiner(", ", " (", ")");
			for (T operand : operands)
				set.add(toSQL(operand));
			return column + " " + criterion.getOperator().getName() + set;
		default:
			return column + " " + criterion.getOperator().getName() + " " + toSQL(operands.get(0));
		}
	}

	/** The column that the criterion tests, qualified by its table's alias. */
	protected String getColumnSQL(DBSchema dbSchema) {
		return dbSchema.getAlias(searchLevel) + "." + columnName;
	}

	public String className() {
		return getClass().getSimpleName();
	}

	private static String toSQL(Object value) {
		if (value instanceof Number)
			return value.toString();
		if (value instanceof Boolean flag)
			return flag ? "'Y'" : "'N'";
		if (value instanceof LocalDate date)
			return "TO_DATE('" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "','YYYYMMDD')";
		if (value instanceof LocalDateTime time)
			return "TO_TIMESTAMP('" + time.format(DATE_TIME) + "','YYYY-MM-DD HH24:MI:SS')";
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
