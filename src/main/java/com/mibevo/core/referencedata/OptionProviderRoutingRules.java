/*
 * Decodes option routing rules from message 21018 into OptionProviderRoutingRuleObj rows keyed by
 * rule id, and encodes them back. It offers two provider-based views over the stored rows: the set
 * of provider ids in use and the rules of one provider. Criteria are kept as received, as strings,
 * ints, doubles or an activation enum, and nothing here evaluates them against orders.
 * GenericRefDataBase stores the rows, and the one instance is created on first call.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.busutils.RoutingRuleActivationType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;
import java.util.HashSet;
import java.util.Set;

/**
 * The option routing rules of each provider, keyed by rule id. A criterion left empty or "*"
 * matches any order; lists are comma separated, times HH:mm, operators Operator names, venues
 * RegVenue names, the third-currency premium Y or N, tenors 2W, 6M, 1Y (two for a range operator);
 * message 21018.
 */
public class OptionProviderRoutingRules extends GenericRefDataBase<OptionProviderRoutingRules.OptionProviderRoutingRuleObj> {

	private static OptionProviderRoutingRules instanceobj;

	private OptionProviderRoutingRules() {
		super("OptionProviderRoutingRules");
	}

	public static OptionProviderRoutingRules instance() {
		if (instanceobj == null)
			instanceobj = new OptionProviderRoutingRules();
		return instanceobj;
	}

	public Set<Long> getAllProviderIds() {
		// Boxes each row's provider id into a HashSet, so duplicates collapse: rules for providers
		// 7, 7 and 9 give {7, 9}. With no rows the result is an empty set, not null, unlike
		// getProviderRules.
		Set<Long> ids = new HashSet<>();
		for (RefDataObj row : getAll())
			ids.add(((OptionProviderRoutingRuleObj) row).providerId);
		return ids;
	}

	/** The provider's rules, or null when it has none. */
	public Set<OptionProviderRoutingRuleObj> getProviderRules(Long providerId) {
		// The Long argument is unboxed for the == comparison with each row's long id, so equal
		// values match whatever the Long's identity. A null argument throws NullPointerException
		// once a row is compared. No matching rows yields null rather than an empty set.
		Set<OptionProviderRoutingRuleObj> rules = new HashSet<>();
		for (RefDataObj row : getAll())
			if (((OptionProviderRoutingRuleObj) row).providerId == providerId)
				rules.add((OptionProviderRoutingRuleObj) row);
		return rules.isEmpty() ? null : rules;
	}

	/**
	 * Returns null for a null parser or a message type other than 21018. String criteria are
	 * interned, ints and longs go through decodeInt and decodeLong, and the activation type is
	 * looked up by name among the RoutingRuleActivationType values. Tags that never arrive leave
	 * their field at its default: null, 0 or 0.0.
	 */
	@Override
	public OptionProviderRoutingRuleObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21018)
			return null;
		OptionProviderRoutingRuleObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 9100:
				obj.ruleId = decodeLong(parser);
				break;
			case 9101:
				obj.providerId = decodeLong(parser);
				break;
			case 9102:
				obj.interfaceId = decodeInt(parser);
				break;
			case 9103:
				obj.orderingPosition = decodeInt(parser);
				break;
			case 9104:
				obj.activationType = valueOfName(RoutingRuleActivationType.values(), parser.valueAsString());
				break;
			case 9105:
				obj.product = intern(parser.valueAsString());
				break;
			case 9106:
				obj.protocol = intern(parser.valueAsString());
				break;
			case 9107:
				obj.customer = intern(parser.valueAsString());
				break;
			case 9108:
				obj.account = intern(parser.valueAsString());
				break;
			case 9109:
				obj.allocations = intern(parser.valueAsString());
				break;
			case 9110:
				obj.ccyPair = intern(parser.valueAsString());
				break;
			case 9111:
				obj.strategies = intern(parser.valueAsString());
				break;
			case 9112:
				obj.subStrategies = intern(parser.valueAsString());
				break;
			case 9113:
				obj.solveForFields = intern(parser.valueAsString());
				break;
			case 9114:
				obj.contracts = intern(parser.valueAsString());
				break;
			case 9115:
				obj.hedgeTypes = intern(parser.valueAsString());
				break;
			case 9116:
				obj.numStructuresOp = intern(parser.valueAsString());
				break;
			case 9117:
				obj.numStructures = decodeInt(parser);
				break;
			case 9118:
				obj.fromTime = intern(parser.valueAsString());
				break;
			case 9119:
				obj.toTime = intern(parser.valueAsString());
				break;
			case 9120:
				obj.deltaPercentOp = intern(parser.valueAsString());
				break;
			case 9121:
				// Double.parseDouble is called directly, so a value outside Java's decimal syntax
				// throws NumberFormatException out of decodeMessage, and no row is returned.
				obj.deltaPercent = Double.parseDouble(parser.valueAsString());
				break;
			case 9122:
				obj.deltaValueOp = intern(parser.valueAsString());
				break;
			case 9123:
				obj.deltaValue = Double.parseDouble(parser.valueAsString());
				break;
			case 9124:
				obj.amountOp = intern(parser.valueAsString());
				break;
			case 9125:
				obj.amount1 = Double.parseDouble(parser.valueAsString());
				break;
			case 9126:
				obj.amount2 = Double.parseDouble(parser.valueAsString());
				break;
			case 9127:
				obj.amountCcy = intern(parser.valueAsString());
				break;
			case 9128:
				obj.expiryCuts = intern(parser.valueAsString());
				break;
			case 9129:
				obj.venues = intern(parser.valueAsString());
				break;
			case 9130:
				obj.strikeTypes = intern(parser.valueAsString());
				break;
			case 9131:
				obj.thirdCcyPremium = intern(parser.valueAsString());
				break;
			case 9132:
				obj.tenorOp = intern(parser.valueAsString());
				break;
			case 9133:
				obj.tenor = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		// Writes each field under the same tag that decodeMessage reads it from, so each encoded
		// field decodes back into the same field.
		OptionProviderRoutingRuleObj obj = (OptionProviderRoutingRuleObj) refobj;
		builder.clear((short) 21018);
		builder.put((short) 9100, obj.ruleId);
		builder.put((short) 9101, obj.providerId);
		builder.put((short) 9102, obj.interfaceId);
		builder.put((short) 9103, obj.orderingPosition);
		// Written by enum name only when it is set, which is the form decodeMessage looks up by
		// name.
		if (obj.activationType != null)
			builder.put((short) 9104, obj.activationType.name());
		builder.put((short) 9105, obj.product);
		builder.put((short) 9106, obj.protocol);
		builder.put((short) 9107, obj.customer);
		builder.put((short) 9108, obj.account);
		builder.put((short) 9109, obj.allocations);
		builder.put((short) 9110, obj.ccyPair);
		builder.put((short) 9111, obj.strategies);
		builder.put((short) 9112, obj.subStrategies);
		builder.put((short) 9113, obj.solveForFields);
		builder.put((short) 9114, obj.contracts);
		builder.put((short) 9115, obj.hedgeTypes);
		builder.put((short) 9116, obj.numStructuresOp);
		builder.put((short) 9117, obj.numStructures);
		builder.put((short) 9118, obj.fromTime);
		builder.put((short) 9119, obj.toTime);
		builder.put((short) 9120, obj.deltaPercentOp);
		// Doubles are sent as Double.toString text, which Double.parseDouble reads back: 0.25
		// becomes "0.25" and 10000000.0 becomes "1.0E7", and both round-trip exactly. Unset values
		// go out as "0.0".
		builder.put((short) 9121, Double.toString(obj.deltaPercent));
		builder.put((short) 9122, obj.deltaValueOp);
		builder.put((short) 9123, Double.toString(obj.deltaValue));
		builder.put((short) 9124, obj.amountOp);
		builder.put((short) 9125, Double.toString(obj.amount1));
		builder.put((short) 9126, Double.toString(obj.amount2));
		builder.put((short) 9127, obj.amountCcy);
		builder.put((short) 9128, obj.expiryCuts);
		builder.put((short) 9129, obj.venues);
		builder.put((short) 9130, obj.strikeTypes);
		builder.put((short) 9131, obj.thirdCcyPremium);
		builder.put((short) 9132, obj.tenorOp);
		builder.put((short) 9133, obj.tenor);
		return true;
	}

	@Override
	public OptionProviderRoutingRuleObj createObject() {
		return new OptionProviderRoutingRuleObj();
	}

	@Override
	protected Class<OptionProviderRoutingRuleObj> getStoredClass() {
		return OptionProviderRoutingRuleObj.class;
	}

	public static class OptionProviderRoutingRuleObj extends RefDataObj {
		/**
		 * Source of key(); 0 means no id was decoded.
		 */
		private long ruleId;
		/**
		 * Grouping field for getAllProviderIds and getProviderRules.
		 */
		private long providerId;
		private int interfaceId;
		/**
		 * Carried as received; nothing in this class sorts rules by it, and getProviderRules
		 * returns an unordered HashSet.
		 */
		private int orderingPosition;
		/**
		 * Null when tag 9104 is absent.
		 */
		private RoutingRuleActivationType activationType;
		private String product;
		private String protocol;
		private String customer;
		private String account;
		private String allocations;
		private String ccyPair;
		private String strategies;
		private String subStrategies;
		private String solveForFields;
		private String contracts;
		private String hedgeTypes;
		/**
		 * Operator text for comparing numStructures, kept as an uninterpreted string.
		 */
		private String numStructuresOp;
		private int numStructures;
		/**
		 * HH:mm text per the class comment. It is not parsed here, so decoding performs no format
		 * check.
		 */
		private String fromTime;
		private String toTime;
		private String deltaPercentOp;
		private double deltaPercent;
		private String deltaValueOp;
		private double deltaValue;
		/**
		 * Operator text paired with amount1, amount2 and the currency amountCcy; none of them is
		 * checked here.
		 */
		private String amountOp;
		private double amount1;
		private double amount2;
		private String amountCcy;
		private String expiryCuts;
		private String venues;
		private String strikeTypes;
		/**
		 * Kept as the Y or N text rather than a boolean, so an empty value or "*" can still mean
		 * any.
		 */
		private String thirdCcyPremium;
		/**
		 * Operator text for tenor, which holds one tenor, or two for a range operator, as a single
		 * string.
		 */
		private String tenorOp;
		private String tenor;

		/**
		 * Rule id 0, the default when tag 9100 never arrived, gives no key. Otherwise the key is
		 * the id in decimal, so 42 gives "42".
		 */
		@Override
		public String key() {
			return ruleId == 0 ? null : Long.toString(ruleId);
		}

		public long getRuleId() {
			return ruleId;
		}

		public long getProviderId() {
			return providerId;
		}

		public int getInterfaceId() {
			return interfaceId;
		}

		public int getOrderingPosition() {
			return orderingPosition;
		}

		public RoutingRuleActivationType getActivationType() {
			return activationType;
		}

		public String getProduct() {
			return product;
		}

		public String getProtocol() {
			return protocol;
		}

		public String getCustomer() {
			return customer;
		}

		public String getAccount() {
			return account;
		}

		public String getAllocations() {
			return allocations;
		}

		public String getCcyPair() {
			return ccyPair;
		}

		public String getStrategies() {
			return strategies;
		}

		public String getSubStrategies() {
			return subStrategies;
		}

		public String getSolveForFields() {
			return solveForFields;
		}

		public String getContracts() {
			return contracts;
		}

		public String getHedgeTypes() {
			return hedgeTypes;
		}

		public String getNumStructuresOp() {
			return numStructuresOp;
		}

		public int getNumStructures() {
			return numStructures;
		}

		public String getFromTime() {
			return fromTime;
		}

		public String getToTime() {
			return toTime;
		}

		public String getDeltaPercentOp() {
			return deltaPercentOp;
		}

		public double getDeltaPercent() {
			return deltaPercent;
		}

		public String getDeltaValueOp() {
			return deltaValueOp;
		}

		public double getDeltaValue() {
			return deltaValue;
		}

		public String getAmountOp() {
			return amountOp;
		}

		public double getAmount1() {
			return amount1;
		}

		public double getAmount2() {
			return amount2;
		}

		public String getAmountCcy() {
			return amountCcy;
		}

		public String getExpiryCuts() {
			return expiryCuts;
		}

		public String getVenues() {
			return venues;
		}

		public String getStrikeTypes() {
			return strikeTypes;
		}

		public String getThirdCcyPremium() {
			return thirdCcyPremium;
		}

		public String getTenorOp() {
			return tenorOp;
		}

		public String getTenor() {
			return tenor;
		}
	}
}
