package com.mibevo.core.data;

import java.util.StringJoiner;

/**
 * Select lists whose columns are labelled by table alias: A.COL AS A_COL.
 */
public class SQLSelectColumnList {

	/** The columns of one or more lists, each as alias.COL AS alias_COL, joined by ", ". */
	public static String createSelectSQLFragment(String alias, String[]... columnLists) {
		StringJoiner sql = new StringJoiner(", ");
		for (String[] columns : columnLists)
			for (String column : columns)
				sql.add(alias + "." + column + " AS " + alias + "_" + column);
		return sql.toString();
	}

	/** The fragments joined by ", ". */
	public static String concatSQLColumns(String... fragments) {
		return String.join(", ", fragments);
	}
}
