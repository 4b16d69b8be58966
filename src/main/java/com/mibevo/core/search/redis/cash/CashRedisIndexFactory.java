package com.mibevo.core.search.redis.cash;

import com.mibevo.core.search.SearchCriterion;
import com.mibevo.core.search.TradeSearchException;
import com.mibevo.core.search.redis.index.RedisIndex;

/**
 * Cash trades are not indexed in Redis: every criterion of a cash search is unsupported here.
 */
public class CashRedisIndexFactory {

	public static RedisIndex<?> getRedisIndex(SearchCriterion<?> searchCrit) {
		throw new TradeSearchException(CashRedisIndexFactory.class.getSimpleName()
				+ ": No Redis index for cash trades: " + searchCrit.getClass().getSimpleName());
	}

	private CashRedisIndexFactory() {
	}
}
