package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.util.mtf.MifidUtil;
import com.mibevo.regulatory.enums.RegVenue;

/**
 * Gives an order without a venue its MiFID venue while MiFID is on (MifidUtil.isMTFEnabled): the
 * MTF when every account of the order, or its entity, is an MTF member, else off venue.
 */
public class MifidFieldsModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		if (order.getVenue() != null || !MifidUtil.isMTFEnabled())
			return false;
		boolean members = !order.getAccountsAsSet().isEmpty();
		for (String name : order.getAccountsAsSet()) {
			Accounts.AccountObj account = Accounts.instance().get(name);
			members &= account != null && account.isAccOrEntityMtfMember();
		}
		order.setVenue(members ? RegVenue.MTF : RegVenue.OFF_VENUE);
		return true;
	}
}
