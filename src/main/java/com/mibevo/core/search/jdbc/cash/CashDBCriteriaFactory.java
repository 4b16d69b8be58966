/*
 * Turns a generic cash-trade SearchCriterion into the matching DBSearchCriterion used for the
 * database search. It has one static lookup, getDBSearchCriterion, and a private constructor, so
 * it holds no state between calls. The lookup tests the criterion against a fixed chain of
 * criterion types and wraps it in a new DB criterion object of the paired class. Any type outside
 * the chain ends in a TradeSearchException.
 */
package com.mibevo.core.search.jdbc.cash;

import com.mibevo.core.search.SearchCriterion;
import com.mibevo.core.search.TradeSearchException;
import com.mibevo.core.search.criterion.AccountCriterion;
import com.mibevo.core.search.criterion.AmendSequenceCriterion;
import com.mibevo.core.search.criterion.AmendStatusCriterion;
import com.mibevo.core.search.criterion.BaseCcyCriterion;
import com.mibevo.core.search.criterion.CCYPairCriterion;
import com.mibevo.core.search.criterion.CreateDateTimeCriterion;
import com.mibevo.core.search.criterion.DealDateTimeCriterion;
import com.mibevo.core.search.criterion.DealTypeCriterion;
import com.mibevo.core.search.criterion.DealtCcyCriterion;
import com.mibevo.core.search.criterion.IsActiveCriterion;
import com.mibevo.core.search.criterion.MakerCriterion;
import com.mibevo.core.search.criterion.MakerUserCriterion;
import com.mibevo.core.search.criterion.PartyCriterion;
import com.mibevo.core.search.criterion.PartyTradingNameCriterion;
import com.mibevo.core.search.criterion.PartyUserCriterion;
import com.mibevo.core.search.criterion.SefFlagCriterion;
import com.mibevo.core.search.criterion.SettlementCcyCriterion;
import com.mibevo.core.search.criterion.SettlementDateCriterion;
import com.mibevo.core.search.criterion.StatusCriterion;
import com.mibevo.core.search.criterion.TakerCriterion;
import com.mibevo.core.search.criterion.TakerUserCriterion;
import com.mibevo.core.search.criterion.TermsCcyCriterion;
import com.mibevo.core.search.criterion.TradeDateCriterion;
import com.mibevo.core.search.criterion.TradeIdCriterion;
import com.mibevo.core.search.criterion.TradeTypeCriterion;
import com.mibevo.core.search.criterion.UpdateDateTimeCriterion;
import com.mibevo.core.search.db.DBSearchCriterion;

public class CashDBCriteriaFactory
{
	/**
	 * Holds the simple class name, used as the prefix of the unsupported-criterion exception
	 * message.
	 */
	private static String name = CashDBCriteriaFactory.class.getSimpleName();
	
	/**
	 * The first instanceof test that matches decides the result, so if one criterion type extends
	 * another, the branch listed earlier wins. Each successful call builds a fresh DB criterion
	 * around the given object. A null argument fails every test and reaches the final else, where
	 * searchCrit.getClass() throws NullPointerException rather than TradeSearchException.
	 */
	public static DBSearchCriterion getDBSearchCriterion(final SearchCriterion<?> searchCrit)
	{
		// Every branch either assigns dbCrit or throws, which is what lets the compiler accept the
		// return without an initial value.
		DBSearchCriterion dbCrit;
			
		// Several DB class names differ from their criterion names: TakerCriterion maps to
		// CustomerDBCriterion, TakerUserCriterion to CustomerUserDBCriterion, MakerCriterion to
		// ProviderDBCriterion, MakerUserCriterion to ProviderUserDBCriterion, TradeIdCriterion to
		// GtmsIdDBCriterion and SettlementDateCriterion to ValueDateDBCriterion. To support a new
		// criterion type, add a branch before the final else.
		if (searchCrit instanceof AccountCriterion)								dbCrit = new AccountDBCriterion((AccountCriterion)searchCrit);
		else if (searchCrit instanceof AmendSequenceCriterion)					dbCrit = new AmendSequenceDBCriterion((AmendSequenceCriterion)searchCrit);
		else if (searchCrit instanceof AmendStatusCriterion)					dbCrit = new AmendStatusDBCriterion((AmendStatusCriterion)searchCrit);		
		else if (searchCrit instanceof BaseCcyCriterion)					    dbCrit = new BaseCcyDBCriterion((BaseCcyCriterion)searchCrit);
		else if (searchCrit instanceof CCYPairCriterion)						dbCrit = new CCYPairDBCriterion((CCYPairCriterion)searchCrit);		
		else if (searchCrit instanceof CreateDateTimeCriterion)					dbCrit = new CreateDateTimeDBCriterion((CreateDateTimeCriterion)searchCrit);	
		else if (searchCrit instanceof TakerCriterion)						    dbCrit = new CustomerDBCriterion((TakerCriterion)searchCrit);	
		else if (searchCrit instanceof TakerUserCriterion)						dbCrit = new CustomerUserDBCriterion((TakerUserCriterion)searchCrit);		
		else if (searchCrit instanceof DealDateTimeCriterion)				    dbCrit = new DealDateTimeDBCriterion((DealDateTimeCriterion)searchCrit);
		else if (searchCrit instanceof DealtCcyCriterion)					    dbCrit = new DealtCcyDBCriterion((DealtCcyCriterion)searchCrit);		
		else if (searchCrit instanceof DealTypeCriterion)					    dbCrit = new DealTypeDBCriterion((DealTypeCriterion)searchCrit);		
		else if (searchCrit instanceof TradeIdCriterion)						dbCrit = new GtmsIdDBCriterion((TradeIdCriterion)searchCrit);
		else if (searchCrit instanceof IsActiveCriterion)						dbCrit = new IsActiveDBCriterion((IsActiveCriterion)searchCrit);		
		else if (searchCrit instanceof PartyCriterion || searchCrit instanceof PartyTradingNameCriterion)											
																			    dbCrit = new PartyDBCriterion((PartyCriterion)searchCrit);		
		else if (searchCrit instanceof PartyUserCriterion)						dbCrit = new PartyUserDBCriterion((PartyUserCriterion)searchCrit);		
		else if (searchCrit instanceof MakerCriterion)						    dbCrit = new ProviderDBCriterion((MakerCriterion)searchCrit);

		else if (searchCrit instanceof MakerUserCriterion)				    	dbCrit = new ProviderUserDBCriterion((MakerUserCriterion)searchCrit);
		else if (searchCrit instanceof SefFlagCriterion)						dbCrit = new SefFlagDBCriterion((SefFlagCriterion)searchCrit);
		else if (searchCrit instanceof StatusCriterion)						    dbCrit = new StatusDBCriterion((StatusCriterion)searchCrit);
		else if (searchCrit instanceof TermsCcyCriterion)						dbCrit = new TermsCcyDBCriterion((TermsCcyCriterion)searchCrit);
		else if (searchCrit instanceof TradeDateCriterion)						dbCrit = new TradeDateDBCriterion((TradeDateCriterion)searchCrit);
		else if (searchCrit instanceof TradeTypeCriterion)						dbCrit = new TradeTypeDBCriterion((TradeTypeCriterion)searchCrit);
		else if (searchCrit instanceof SettlementCcyCriterion)					dbCrit = new SettlementCcyDBCriterion((SettlementCcyCriterion)searchCrit);
		else if (searchCrit instanceof SettlementDateCriterion)					dbCrit = new ValueDateDBCriterion((SettlementDateCriterion)searchCrit);
        else if (searchCrit instanceof UpdateDateTimeCriterion)                 dbCrit = new UpdateDateTimeDBCriterion((UpdateDateTimeCriterion)searchCrit);
		else
					throw new TradeSearchException(name+": Error constructing DBSearchCriterion:" +
													   " Unsupported SearchCriterion: "+searchCrit.getClass().getSimpleName());	
		return dbCrit;
	}
	
	/**
	 * Private so the class cannot be instantiated; callers use only the static lookup.
	 */
	private CashDBCriteriaFactory() { }
}
