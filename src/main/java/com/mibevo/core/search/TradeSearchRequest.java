package com.mibevo.core.search;

/**
 * A search for option or cash trades by criteria.
 */
public class TradeSearchRequest {

	private final TradeSearchType searchType;
	private final TradeSearchCriteria searchCriteria;

	public TradeSearchRequest(TradeSearchType searchType, TradeSearchCriteria searchCriteria) {
		this.searchType = searchType;
		this.searchCriteria = searchCriteria;
	}

	public TradeSearchType getSearchType() {
		return searchType;
	}

	public TradeSearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	/** A type and criteria, each criterion valid. */
	public boolean isValid() {
		if (searchType == null || searchCriteria == null)
			return false;
		for (SearchCriterion<?> criterion : searchCriteria)
			if (criterion == null || !criterion.isValid())
				return false;
		return true;
	}
}
