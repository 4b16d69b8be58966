package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;

import java.util.List;
import java.util.Objects;

/**
 * Keeps one allocation per account and side on each trade: allocations that repeat one are merged
 * into it, their amounts added.
 */
public class OptionAllocationNumberModifier implements OptionOrderModifier {

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (BaseTrade trade : order.getTrades()) {
			List<BaseTrade.Allocation> allocations = trade.getAllocations();
			for (int i = 0; i < allocations.size(); i++)
				for (int j = allocations.size() - 1; j > i; j--) {
					BaseTrade.Allocation a = allocations.get(i), b = allocations.get(j);
					if (Objects.equals(a.getAccount(), b.getAccount()) && a.getTradeSide() == b.getTradeSide()) {
						a.setAmount(a.getAmount() == null || b.getAmount() == null ? null : a.getAmount().clone().add(b.getAmount()));
						allocations.remove(j);
						changed = true;
					}
				}
		}
		return changed;
	}
}
