/*
 * Builds one Redis index for each criterion of a trade search request and keys it by the
 * OptionPricerField it covers, so the index can be found by field. The constructor picks the
 * options or cash index factory from the request's search type and sends every criterion through
 * it. It stores each result via addRedisIndex, which refuses a second index for a field already
 * held. A null, invalid or unsupported-type request throws TradeSearchException, so a built
 * instance has had its search type read from a valid request.
 */
package com.mibevo.core.search.redis;

import com.mibevo.core.options.OptionPricerField;
import com.mibevo.core.search.SearchCriterion;
import com.mibevo.core.search.TradeSearchCriteria;
import com.mibevo.core.search.TradeSearchException;
import com.mibevo.core.search.TradeSearchRequest;
import com.mibevo.core.search.TradeSearchType;
import com.mibevo.core.search.redis.cash.CashRedisIndexFactory;
import com.mibevo.core.search.redis.index.RedisIndex;
import com.mibevo.core.search.redis.options.OptionRedisIndexFactory;
import com.mibevo.core.util.ToStringBuilder;
import com.mibevo.core.util.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RedisSearchIndexes
{		
	private TradeSearchType searchType; 
	
	/**
	 * Holds at most one index per field, in HashMap order, so getAllIndexes returns them in no set
	 * order.
	 */
	private Map<OptionPricerField, RedisIndex<?>> indexes;
				
	/**
	 * A request with no criteria gives an empty instance, and the first duplicate field aborts
	 * construction.
	 */
	public RedisSearchIndexes(TradeSearchRequest searchRequest)
	{	
		TradeSearchCriteria searchCriteria;
		
		indexes = new HashMap<OptionPricerField, RedisIndex<?> >();
		
		if ((searchRequest != null) && searchRequest.isValid())
		{
			searchType = searchRequest.getSearchType();
			searchCriteria = searchRequest.getSearchCriteria();
			
			switch (searchType)
			{			
				case OPTIONS:
					for (SearchCriterion<?> searchCrit : searchCriteria)
					{
						RedisIndex<?> index = OptionRedisIndexFactory.getRedisIndex(searchCrit);
						addRedisIndex(index);
					}
					break;
					
				case CASH:					
					for (SearchCriterion<?> searchCrit : searchCriteria)
					{
						RedisIndex<?> index = CashRedisIndexFactory.getRedisIndex(searchCrit);
						addRedisIndex(index);
					}
					break;					
				
				default:
					throw new TradeSearchException("Unsupported TradeSearchType: " + searchRequest.getSearchType().getName());
			}
			
		}
		else throw new TradeSearchException("Undefined or Invalid TradeSearchRequest");
	}
	
	public TradeSearchType getSearchType()
	{
		return searchType;
	}
	
	public int size()
	{
		return indexes.size();
	}
	
	public boolean isEmpty()
	{
		return (indexes.size() == 0);
	}
	
	public void clear()
	{
		indexes.clear();
	}
	
	public Collection<RedisIndex<?>> getAllIndexes()
	{
		// The returned collection is the map's live view, so clear() empties it and removing an
		// element from it drops that index here.
		return indexes.values();
	}
	
	public RedisIndex<?> getIndex(OptionPricerField field)
	{
		// Returns null when no index covers the field.
		return indexes.get(field);
	}
	
	@Override
	public String toString()
	{
		ToStringBuilder sb = new ToStringBuilder();
		sb.append(searchType.getName()).append(": ");
		sb.appendNameAndValue("RedisIndexes", Utils.collectionToCSV(indexes.values()));
		return sb.toString();
	}
	
	private void addRedisIndex(final RedisIndex<?> redisIndex)
	{
		RedisIndex<?> currIndex;
		
		// A null index from a factory throws NullPointerException here.
		OptionPricerField indexField = redisIndex.getField();
				
		currIndex = indexes.get(indexField);
		
		// Checked before put because HashMap.put would silently replace the earlier index.
		if (currIndex != null) // we have an attempt to add a duplicate Index
		{
			throw new TradeSearchException("Error adding "+redisIndex.getName()+" to RedisSearchIndexes: "+
					                       "Duplicate Index: "+currIndex.getName()+" already exists for Field: "+indexField.getShortName());			
		}
		
		indexes.put(indexField, redisIndex);
		
	}
}
