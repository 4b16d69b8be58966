package com.mibevo.core.search.jdbc.options;

import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.search.TradeSearchException;
import com.mibevo.core.search.TradeSearchLevel;
import com.mibevo.core.search.criterion.MakerOrTakerCriterion;
import com.mibevo.core.search.criterion.base.StringSearchCriterion;
import com.mibevo.core.search.db.DBSchema;
import com.mibevo.core.search.db.DBSearchCriterion;
import com.mibevo.core.search.db.MultiColumnDBCriterion;
import com.mibevo.core.util.ConditionalOperator;
import com.mibevo.core.util.Operator;

import java.util.HashSet;
import java.util.Set;

/**
 * Builds the SQL for a criterion held on separate maker and taker joins. Each side is paired with
 * a maker/taker flag test.
 */
public abstract class MakerTakerJoinedDBCriterion extends MultiColumnDBCriterion<String>
{

	private MakerOrTakerCriterion makerOrTakerSearchCrit;
	private MakerOrTakerDBCriterion makerOrTakerDBCrit;
	private DBSearchCriterion<String> makerJoinedDBCrit;
	private DBSearchCriterion<String> takerJoinedDBCrit;
	
	// Note: columnName should not be set here, hence set to null
	public MakerTakerJoinedDBCriterion(StringSearchCriterion searchCrit, 
								 	   TradeSearchLevel searchLevel, 
								 	   DBSearchCriterion<String> makerJoinedDBCrit,
								 	   DBSearchCriterion<String> takerJoinedDBCrit)
	{		
		// The column is null because the columns come from the two joined criteria.
		super(searchCrit, searchLevel, null);
		this.makerJoinedDBCrit = makerJoinedDBCrit;
		this.takerJoinedDBCrit = takerJoinedDBCrit;
		// One flag criterion is reused for both sides. It always uses EQUALS, and only its operand
		// is changed for each side.
		makerOrTakerSearchCrit = new MakerOrTakerCriterion();
		makerOrTakerSearchCrit.setOperator(Operator.EQUALS);
		makerOrTakerDBCrit = new MakerOrTakerDBCriterion(makerOrTakerSearchCrit);
	}
	
	// construct a SQL WHERE clause expression appropriate for criterion and 
	// underlying JOIN criterion using the given DB schema:
	// the taker expression and the maker expression are each joined with the
	// maker/taker flag, then combined with the composite ConditionalOperator
	@Override
	public String getAsSQL(DBSchema dbSchema)
	{
		String sqlExpr;
		
		// For EQUALS, NOT_EQUALS and the set operators the result is (flag is TAKER AND taker
		// test) OR (flag is MAKER AND maker test). Any other operator throws.
		switch (criterion.getOperator())
		{
		case EQUALS:
		case NOT_EQUALS:
		case IN_DISCRETE_SET:
		case NOT_IN_DISCRETE_SET:			
			sqlExpr = getAsSQL(dbSchema, ConditionalOperator.AND, ConditionalOperator.OR);
			break;
			
		default:
			throw new TradeSearchException(className()+": Error generating SQL WHERE clause:" +
										   " : Unsupported Operator: "+ criterion.getOperator().getName());			
		}
		
		return sqlExpr;
		
		
	}
	
	

	private String getAsSQL(DBSchema dbSchema, final ConditionalOperator joinOperator, final ConditionalOperator compositeOperator)
	{
		String makerCritSQLExpr, takerCritSQLExpr;
		boolean encloseInParentheses = true;
		// A HashSet does not keep order, so the two terms may come out in either order. That has
		// no effect because AND and OR give the same result in either order.
		Set<DBSearchCriterion<?>> criteria = new HashSet<DBSearchCriterion<?>>();
		
		// The shared operand is overwritten before the maker side, so the taker expression has to
		// be built before the next setOperand call.
		makerOrTakerSearchCrit.setOperand(MakerTaker.TAKER);					
		criteria.clear();
		criteria.add(makerOrTakerDBCrit);
		criteria.add(takerJoinedDBCrit);						
		takerCritSQLExpr = getAsSQLMultiple(criteria, joinOperator, dbSchema, encloseInParentheses);
		
		makerOrTakerSearchCrit.setOperand(MakerTaker.MAKER);					
		criteria.clear();
		criteria.add(makerOrTakerDBCrit);
		criteria.add(makerJoinedDBCrit);						
		makerCritSQLExpr = getAsSQLMultiple(criteria, joinOperator, dbSchema, encloseInParentheses);
						
		return combineTwoSQLExpressions(takerCritSQLExpr, makerCritSQLExpr, compositeOperator, encloseInParentheses);
	}
			
}
