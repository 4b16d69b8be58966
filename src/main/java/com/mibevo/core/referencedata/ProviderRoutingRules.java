/*
 * Keeps routing rules as rows keyed by rule id, decoded from message 21022 and encoded back with
 * the same tags. Each rule pairs an interface and an ordering with matching fields: account,
 * customer, currency pair, an amount bound, a time window, product, protocol and allocation. The
 * two provider queries scan every stored row. isWithinTime tests a moment against an HHmm window.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.busutils.ProductType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The cash routing rules of each provider, keyed by rule id. Times are HHmm, negative for none;
 * the amount operator is <= or >=; message 21022.
 */
public class ProviderRoutingRules extends GenericRefDataBase<ProviderRoutingRules.ProviderRoutingRulesObj> {

	public enum Protocol {
		ClassicRFQ, QuickTrade, SendDetails
	}

	public enum Allocation {
		Single, Multiple
	}

	private static ProviderRoutingRules instanceobj;

	private ProviderRoutingRules() {
		super("ProviderRoutingRules");
	}

	public static ProviderRoutingRules instance() {
		if (instanceobj == null)
			instanceobj = new ProviderRoutingRules();
		return instanceobj;
	}

	/**
	 * Scans every row, so the set is empty for an empty table; a row stored without a provider
	 * adds null.
	 */
	public Set<String> getAllProvidersWithRules() {
		Set<String> providers = new HashSet<>();
		for (RefDataObj row : getAll())
			providers.add(((ProviderRoutingRulesObj) row).provider);
		return providers;
	}

	/** The provider's rules, or null when it has none. */
	public Set<ProviderRoutingRulesObj> getInterfacesByProvider(String provider) {
		// The match uses Objects.equals, so a null provider selects the rows stored without one.
		Set<ProviderRoutingRulesObj> rules = new HashSet<>();
		for (RefDataObj row : getAll())
			if (java.util.Objects.equals(((ProviderRoutingRulesObj) row).provider, provider))
				rules.add((ProviderRoutingRulesObj) row);
		// Returns null rather than an empty set when nothing matches, so callers must check for
		// null.
		return rules.isEmpty() ? null : rules;
	}


	@Override
	public ProviderRoutingRulesObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21022)
			return null;
		ProviderRoutingRulesObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 9200:
				obj.ruleId = decodeLong(parser);
				break;
			case 9201:
				obj.provider = intern(parser.valueAsString());
				break;
			case 9202:
				obj.interfaceId = decodeInt(parser);
				break;
			case 9203:
				obj.ordering = decodeInt(parser);
				break;
			case 9204:
				obj.account = intern(parser.valueAsString());
				break;
			case 9205:
				obj.customer = intern(parser.valueAsString());
				break;
			case 9206:
				obj.ccyPair = intern(parser.valueAsString());
				break;
			case 9207:
				obj.amountOps = intern(parser.valueAsString());
				break;
			case 9208:
				// The text is parsed directly, unlike the other numbers, so text that is not a
				// number throws out of decodeMessage instead of becoming 0.
				obj.amount = Double.parseDouble(parser.valueAsString());
				break;
			case 9209:
				obj.amountCCY = intern(parser.valueAsString());
				break;
			case 9210:
				obj.fromTime = decodeInt(parser);
				break;
			case 9211:
				obj.toTime = decodeInt(parser);
				break;
			case 9212:
				// valueOfName gives null for text matching no constant name exactly; the field
				// then stays unset and encodeMessage leaves its tag out.
				obj.product = valueOfName(ProductType.values(), parser.valueAsString());
				break;
			case 9213:
				obj.protocol = valueOfName(Protocol.values(), parser.valueAsString());
				break;
			case 9214:
				obj.allocation = valueOfName(Allocation.values(), parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		// A rule id of 0, which is also the result of an absent or unparsable tag, gives a null
		// key. process then rejects the row and null is returned.
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		ProviderRoutingRulesObj obj = (ProviderRoutingRulesObj) refobj;
		builder.clear((short) 21022);
		builder.put((short) 9200, obj.ruleId);
		builder.put((short) 9201, obj.provider);
		builder.put((short) 9202, obj.interfaceId);
		builder.put((short) 9203, obj.ordering);
		builder.put((short) 9204, obj.account);
		builder.put((short) 9205, obj.customer);
		builder.put((short) 9206, obj.ccyPair);
		builder.put((short) 9207, obj.amountOps);
		// The amount is sent as Double.toString text, e.g. 1000000 becomes "1000000.0", which
		// decodeMessage reads back with Double.parseDouble.
		builder.put((short) 9208, Double.toString(obj.amount));
		builder.put((short) 9209, obj.amountCCY);
		// A rule without bounds sends -1 here, the fields' default.
		builder.put((short) 9210, obj.fromTime);
		builder.put((short) 9211, obj.toTime);
		// Unset enum fields are left out rather than written.
		if (obj.product != null)
			builder.put((short) 9212, obj.product.name());
		if (obj.protocol != null)
			builder.put((short) 9213, obj.protocol.name());
		if (obj.allocation != null)
			builder.put((short) 9214, obj.allocation.name());
		return true;
	}

	@Override
	public ProviderRoutingRulesObj createObject() {
		return new ProviderRoutingRulesObj();
	}

	@Override
	protected Class<ProviderRoutingRulesObj> getStoredClass() {
		return ProviderRoutingRulesObj.class;
	}

	public static class ProviderRoutingRulesObj extends RefDataObj {
		private long ruleId;
		private String provider;
		private int interfaceId;
		private int ordering;
		private String account;
		private String customer;
		private String ccyPair;
		private String amountOps;
		private double amount;
		private String amountCCY;
		/**
		 * A negative bound is open in isWithinTime; -1 stays in place when the message has no time
		 * tags.
		 */
		private int fromTime = -1;
		private int toTime = -1;
		private ProductType product;
		private Protocol protocol;
		private Allocation allocation;

		@Override
		public String key() {
			// Rule id 0 yields no key, so such a row is never stored.
			return ruleId == 0 ? null : Long.toString(ruleId);
		}

		public String getProvider() {
			return provider;
		}

		public int getInterface() {
			return interfaceId;
		}

		public int getOrdering() {
			return ordering;
		}

		public String getAccount() {
			return account;
		}

		public String getCustomer() {
			return customer;
		}

		public String getCCYPair() {
			return ccyPair;
		}

		public String getAmountOps() {
			return amountOps;
		}

		public double getAmount() {
			return amount;
		}

		public String getAmountCCY() {
			return amountCCY;
		}

		public int getFromTime() {
			return fromTime;
		}

		public int getToTime() {
			return toTime;
		}

		public ProductType getProduct() {
			return product;
		}

		public Protocol getProtocol() {
			return protocol;
		}

		public Allocation getAllocation() {
			return allocation;
		}

		/** Whether the local time of day of millis lies within from and to (HHmm); a negative bound is open. */
		public static boolean isWithinTime(long millis, int from, int to) {
			// Calendar.getInstance() uses the JVM's default time zone, so the same millis can fall
			// inside or outside a window depending on the host's zone.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			// For example, 14:05 gives 1405, which lies within from 900 to 1730. With to at -1,
			// any time from 09:00 on matches. Both bounds are inclusive, and a window whose from
			// is greater than its to matches no time.
			int hhmm = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
			return (from < 0 || hhmm >= from) && (to < 0 || hhmm <= to);
		}
	}
}
