/*
 * Walks every leg of every structure and returns true when at least one cut was replaced; legs
 * whose cut is already listed are left as they are.
 */
package com.mibevo.core.options.rfqPreprocessor;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderModifier;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.referencedata.OptionExpiryCuts;

/**
 * Gives each leg whose expiry cut is not one of OptionExpiryCuts the default cut, NY10.
 */
public class OptionValidCutModifier implements OptionOrderModifier {

	public static final String DEFAULT_CUT = "NY10";

	@Override
	public boolean apply(OptionOrder order) {
		boolean changed = false;
		for (int s = 0; s < order.numberOfStructures(); s++) {
			OptionStructure structure = order.getStructure(s);
			for (int i = 0; i < structure.size(); i++) {
				String cut = structure.getOption(i).getCut();
				// Testing for null first keeps OptionExpiryCuts from being looked up with a null
				// key.
				if (cut == null || OptionExpiryCuts.instance().get(cut) == null) {
					structure.getOption(i).setCut(DEFAULT_CUT);
					changed = true;
				}
			}
		}
		return changed;
	}
}
