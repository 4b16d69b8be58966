package com.mibevo.core.options.routing;

import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.ProviderRoutingRules;

/**
 * Time of day routing rules evaluate on:
 * <ul>
 * <li><code>fromTimeSecs</code> is an <b>inclusive bound</b> on the times before which an rfq is NOT routable.</li>
 * <li><code>toTimeSecs</code> is an <b>inclusive bound</b> on the times after which an rfq is NOT routable.</li>
 * </ul>
 * <p>
 * When HHSS times are set from a provider routing rule, the check is delegated to
 * <code>ProviderRoutingRulesObj.isWithinTime</code> instead.
 *
 */
public class OptionFromAndToTimeRoutingCriteria implements OptionProviderRoutingRuleCriteria {

	/**
	 * Time to start from. (in seconds from start of day).
	 */
	private int fromTimeSecs = -1;
	
	/**
	 * Time to finish at. (in seconds from start of day).
	 */
	private int toTimeSecs = -1;
	
	/**
	 * Start time as HHSS from a provider routing rule, negative when unset.
	 */
	private int fromTimeAsHHSS = -1;
	
	/**
	 * End time as HHSS from a provider routing rule, negative when unset.
	 */
	private int toTimeAsHHSS = -1;

	/**
	 * Instantiate instance.
	 */
	public OptionFromAndToTimeRoutingCriteria() {
	}

	/**
	 * Evaluates whether the rfq can be sent out to the provider at the current time.
	 * @param optionOrder the order being routed
	 * @return true when the current time lies within the configured bounds.
	 */
	@Override
	public boolean evaluate(OptionOrder optionOrder) {
		// -1 marks that the clock has not been read yet, so it is read at most once per call.
		int secondsOfTheDay = -1;
		long currentTime;
		// Either HHSS value being set switches to the provider check. In that case fromTimeSecs
		// and toTimeSecs are ignored entirely.
		if ((fromTimeAsHHSS < 0) && (toTimeAsHHSS < 0)) {
			if (fromTimeSecs != -1) {
				secondsOfTheDay = OptionRoutingRuleHelper.getSecondsInTheDay();
				// Both bounds are inclusive. With fromTimeSecs 34200 (09:30), an order at exactly
				// 34200 seconds passes and one at 34199 fails.
				if (secondsOfTheDay < fromTimeSecs) {
					return false;
				}
			}
			if (toTimeSecs != -1) {
				// Already got the value, so don't need to get it again.
				if (secondsOfTheDay == -1) {
					secondsOfTheDay = OptionRoutingRuleHelper.getSecondsInTheDay();
				}
				// With toTimeSecs 61200 (17:00), an order at 61200 seconds passes and one at 61201
				// fails.
				if (secondsOfTheDay > toTimeSecs) {
					return false;
				}
			}
			// Seconds in the day is within range.
			return true;
		} else {
			currentTime = System.currentTimeMillis();
		}
		return ProviderRoutingRules.ProviderRoutingRulesObj.isWithinTime(currentTime, fromTimeAsHHSS, toTimeAsHHSS);
	}

	@Override
	public void parseRule(OptionProviderRoutingRules.OptionProviderRoutingRuleObj ruleObj) {
		if (ruleObj.getFromTime() != null && !ruleObj.getFromTime().trim().equals("*")) {
			String fromTime = ruleObj.getFromTime().trim();
			// Any parse failure, of whatever exception type, becomes an IllegalArgumentException
			// naming the raw text.
			try {
				fromTimeSecs = OptionRoutingRuleHelper.parseHHmmTimeToSeconds(fromTime);
			} catch (Exception e) {
				throw new IllegalArgumentException(" Invalid FromTime: " + ruleObj.getFromTime());
			}
		}

		if (ruleObj.getToTime() != null && !ruleObj.getToTime().trim().equals("*")) {
			String toTimeHHmm = ruleObj.getToTime().trim();
			try {
				toTimeSecs = OptionRoutingRuleHelper.parseHHmmTimeToSeconds(toTimeHHmm);
			} catch (Exception e) {
				throw new IllegalArgumentException(" Invalid ToTime: " + ruleObj.getToTime());
			}
		}
	}

	@Override
	public void parseRule(ProviderRoutingRules.ProviderRoutingRulesObj rule) {
		// Values are copied without checks. A negative value is what marks an HHSS bound as unset
		// in evaluate.
		fromTimeAsHHSS = rule.getFromTime();
		toTimeAsHHSS = rule.getToTime();
	}
}
