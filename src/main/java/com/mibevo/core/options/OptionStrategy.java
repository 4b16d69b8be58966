package com.mibevo.core.options;

/**
 * The strategy of an option structure, with its database id.
 */
public enum OptionStrategy {
	CALL(1),
	PUT(2),
	STRADDLE(3),
	STRANGLE(4),
	RISK_REVERSAL(5),
	CALL_SPREAD(6),
	PUT_SPREAD(7),
	BUTTERFLY(8),
	CUSTOM(9);

	private final int id;

	OptionStrategy(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** @return null for an unknown id */
	public static OptionStrategy valueOfId(int id) {
		for (OptionStrategy s : values())
			if (s.id == id)
				return s;
		return null;
	}

	/** @return null for an unknown name */
	public static OptionStrategy valueOfName(String name) {
		for (OptionStrategy s : values())
			if (s.name().equals(name))
				return s;
		return null;
	}
}
