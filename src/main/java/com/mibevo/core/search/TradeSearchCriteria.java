package com.mibevo.core.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The criteria of one search, all of which a trade must meet.
 */
public class TradeSearchCriteria implements Iterable<SearchCriterion<?>> {

	private final List<SearchCriterion<?>> criteria = new ArrayList<>();

	public TradeSearchCriteria add(SearchCriterion<?> criterion) {
		criteria.add(criterion);
		return this;
	}

	@Override
	public Iterator<SearchCriterion<?>> iterator() {
		return criteria.iterator();
	}
}
