/*
 * Chooses the Redis index field for one option search criterion by the criterion's runtime class,
 * and pairs that field with the criterion in a RedisIndex. A criterion of any class not listed
 * ends the search with a TradeSearchException.
 */
package com.mibevo.core.search.redis.options;

import com.mibevo.core.options.OptionPricerField;
import com.mibevo.core.search.SearchCriterion;
import com.mibevo.core.search.TradeSearchException;
import com.mibevo.core.search.criterion.CCYPairCriterion;
import com.mibevo.core.search.criterion.MakerCriterion;
import com.mibevo.core.search.criterion.StatusCriterion;
import com.mibevo.core.search.criterion.TakerCriterion;
import com.mibevo.core.search.criterion.TradeDateCriterion;
import com.mibevo.core.search.criterion.TradeIdCriterion;
import com.mibevo.core.search.redis.index.RedisIndex;

/**
 * Maps the criteria of an option trade search to the indexed field that answers each.
 */
public class OptionRedisIndexFactory {

	public static RedisIndex<?> getRedisIndex(SearchCriterion<?> searchCrit) {
		OptionPricerField field;
		// The checks use instanceof in this order, so a subclass of a listed class gets that
		// class's field. PartyCriterion and its subclasses are not listed here, so they are
		// rejected.
		if (searchCrit instanceof TradeIdCriterion)			field = OptionPricerField.TRADE_ID;
		else if (searchCrit instanceof StatusCriterion)		field = OptionPricerField.STATUS;
		else if (searchCrit instanceof CCYPairCriterion)	field = OptionPricerField.CCY_PAIR;
		else if (searchCrit instanceof MakerCriterion)		field = OptionPricerField.MAKER;
		else if (searchCrit instanceof TakerCriterion)		field = OptionPricerField.TAKER;
		else if (searchCrit instanceof TradeDateCriterion)	field = OptionPricerField.TRADE_DATE;
		else
			throw new TradeSearchException(OptionRedisIndexFactory.class.getSimpleName()
					+ ": Unsupported SearchCriterion: " + searchCrit.getClass().getSimpleName());
		// The criterion is neither copied nor checked for validity here. Its operator and operands
		// are read later, for example by RedisIndex.toString.
		return new RedisIndex<>(field, searchCrit);
	}

	/**
	 * The private constructor prevents instances; the class is used only through its static
	 * method.
	 */
	private OptionRedisIndexFactory() {
	}
}
