package com.mibevo.core.options;

/**
 * Completes each leg's dates on a known pair: a missing delivery is the spot date of the expiry,
 * a missing expiry the last business day whose spot date is not after the delivery.
 */
public class OptionDefaultExpDelDateModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		CurrencyPair pair = RefDataCurrencyPairService.getInstance().getCurrencyPair(order.getCcy1(), order.getCcy2());
		boolean changed = false;
		for (int s = 0; pair != null && s < order.numberOfStructures(); s++)
			for (int i = 0; i < order.getStructure(s).size(); i++) {
				OptionTrade leg = order.getStructure(s).getOption(i);
				if (leg.getExpiry().isValid() && !leg.getDelivery().isValid()) {
					leg.setDelivery(pair.getSpotDate(leg.getExpiry()));
					changed = true;
				} else if (!leg.getExpiry().isValid() && leg.getDelivery().isValid()) {
					DiscreteDate expiry = new DiscreteDate(leg.getDelivery());
					do
						expiry.decrementInPlace(1);
					while (!pair.isBusinessDay(expiry) || pair.getSpotDate(expiry).compareTo(leg.getDelivery()) > 0);
					leg.setExpiry(expiry);
					changed = true;
				}
			}
		return changed;
	}
}
