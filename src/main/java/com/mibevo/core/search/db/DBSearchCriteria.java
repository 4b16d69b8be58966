package com.mibevo.core.search.db;

import com.mibevo.core.search.TradeSearchLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * The DB criteria of one search, turned into SQL for the tables of one schema.
 */
public class DBSearchCriteria {

	private final DBSchema dbSchema;
	private final List<DBSearchCriterion<?>> criteria = new ArrayList<>();

	public DBSearchCriteria(DBSchema dbSchema) {
		this.dbSchema = dbSchema;
	}

	public DBSearchCriteria add(DBSearchCriterion<?> criterion) {
		criteria.add(criterion);
		return this;
	}

	/** The conditions of that level's criteria joined by AND; "" when it has none. */
	public String getSQLWhereClause(TradeSearchLevel level) {
		StringJoiner sql = new StringJoiner(" AND ");
		for (DBSearchCriterion<?> criterion : criteria)
			if (criterion.getSearchLevel() == level)
				sql.add(criterion.getAsSQL(dbSchema));
		return sql.toString();
	}
}
