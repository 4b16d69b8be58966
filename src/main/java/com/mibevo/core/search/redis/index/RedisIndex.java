package com.mibevo.core.search.redis.index;

import com.mibevo.core.options.OptionPricerField;
import com.mibevo.core.search.SearchCriterion;

/**
 * The Redis index that answers one search criterion: the key of its field's index, and the
 * criterion to look up there.
 */
public class RedisIndex<T> {

	private final OptionPricerField field;
	private final SearchCriterion<T> criterion;

	public RedisIndex(OptionPricerField field, SearchCriterion<T> criterion) {
		this.field = field;
		this.criterion = criterion;
	}

	public OptionPricerField getField() {
		return field;
	}

	public String getName() {
		return "idx:" + field.getShortName();
	}

	@Override
	public String toString() {
		return getName() + " " + criterion.getOperator().getName() + " " + criterion.getOperands();
	}
}
