package com.mibevo.core.search.criterion;

/**
 * Either party of the trade by its trading name.
 */
public class PartyTradingNameCriterion extends PartyCriterion {
}
