package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.sef.model.CTICode;

/**
 * Stamps the order's SEF fields: the taker's customer type indicator is the trade capacity of its
 * first account, and with useDefaultMakerCTICode a maker without one gets CTI2 (a house account).
 */
public class OptionOrderLevelSefFieldsModifier implements OptionOrderModifier {

	public static final CTICode DEFAULT_MAKER_CTI_CODE = CTICode.CTI2;

	private final boolean useDefaultMakerCTICode;

	public OptionOrderLevelSefFieldsModifier(boolean useDefaultMakerCTICode) {
		this.useDefaultMakerCTICode = useDefaultMakerCTICode;
	}

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (String name : order.getAccountsAsSet()) {
			Accounts.AccountObj account = Accounts.instance().get(name);
			if (order.getTakerCTICode() == null && account != null && account.getTradeCapacity() != null) {
				order.setTakerCTICode(account.getTradeCapacity());
				changed = true;
			}
			break;
		}
		if (useDefaultMakerCTICode && order.getMakerCTICode() == null) {
			order.setMakerCTICode(DEFAULT_MAKER_CTI_CODE);
			changed = true;
		}
		return changed;
	}
}
