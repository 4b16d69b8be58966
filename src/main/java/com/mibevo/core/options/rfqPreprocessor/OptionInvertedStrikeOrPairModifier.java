package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.options.OptionPrice;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.PricedOptionTrade;
import com.mibevo.core.util.FXAPrice;

/**
 * Turns an order on a pair given the other way round (not normalized) to the market's order: the
 * currencies swap, calls become puts and the other way, strikes given as rates, hedge rates and the
 * prices' spots and strikes are inverted, the hedges' sides flip, and prices are made again from
 * their premiums.
 */
public class OptionInvertedStrikeOrPairModifier implements OptionOrderModifier {

	private final CurrencyPairService pairSvc;

	public OptionInvertedStrikeOrPairModifier(CurrencyPairService pairSvc) {
		this.pairSvc = pairSvc;
	}

	@Override
	public boolean apply(OptionOrder order) {
		CurrencyPair pair = pairSvc.getCurrencyPair(order.getCcy1(), order.getCcy2());
		if (pair == null || pair.isNormalized())
			return false;
		for (BaseTrade trade : order.getTrades())
			trade.invertPair();
		for (int s = 0; s < order.numberOfStructures(); s++)
			for (int i = 0; i < order.getStructure(s).size(); i++)
				for (PriceSide side : PriceSide.values()) {
					PricedOptionTrade priced = order.getStructure(s).getPricedTrade(i);
					OptionPrice price = priced.getPrice(side);
					price.setSpot(BaseTrade.inverse(price.getSpot()));
					price.setStrike(BaseTrade.inverse(price.getStrike()));
					if (price.getTotalPremium() != null) {
						price.setPrice(new FXAPrice());
						priced.fillPriceOrPremium(side);
					}
				}
		String ccy1 = order.getCcy1();
		order.setCcy1(order.getCcy2());
		order.setCcy2(ccy1);
		return true;
	}
}
