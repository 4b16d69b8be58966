package com.mibevo.core.util;

/**
 * A comparison of a value with one operand (binary), with a range of two (ternary), or with a set
 * of values. Its name is the text that rules and requests write.
 */
public enum Operator {
	EQUALS("="), NOT_EQUALS("!="), LESS_THAN("<"), LESS_THAN_OR_EQUAL("<="), GREATER_THAN(">"),
	GREATER_THAN_OR_EQUAL(">="), BETWEEN_RANGE("BETWEEN"), EXCLUDING_RANGE("EXCLUDING"), IN_DISCRETE_SET("IN"),
	NOT_IN_DISCRETE_SET("NOT IN");

	private final String name;

	Operator(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isBinary() {
		return ordinal() <= GREATER_THAN_OR_EQUAL.ordinal();
	}

	public boolean isTernary() {
		return this == BETWEEN_RANGE || this == EXCLUDING_RANGE;
	}

	/** @return null for an unknown name */
	public static Operator valueOfName(String name) {
		for (Operator op : values())
			if (op.name.equalsIgnoreCase(name))
				return op;
		return null;
	}
}
