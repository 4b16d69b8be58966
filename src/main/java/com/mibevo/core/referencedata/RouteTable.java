/*
 * Stores routes keyed customer:provider:orderType:algoStrategyName, decoded from and encoded to
 * message 21074, each giving a provider name and provider user id. findRoute tries the exact
 * strategy first and falls back to the row stored with strategy "*". A "*" row therefore serves as
 * the default for every strategy of its customer, provider and order type.
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * Which provider group and user an order goes out as, by customer, provider, order type (its FIX
 * character, as OrderType.getValue() gives it) and algo strategy ("*" for any strategy); message 21074.
 */
public class RouteTable extends GenericRefDataBase<RouteTable.RouteObj> {

	private static RouteTable instanceobj;

	private RouteTable() {
		super("RouteTable");
	}

	public static RouteTable instance() {
		if (instanceobj == null)
			instanceobj = new RouteTable();
		return instanceobj;
	}

	/** The route for the algo strategy, else for any strategy ("*"), or null. */
	public RouteObj findRoute(String customer, String provider, char orderType, String algoStrategyName) {
		// The key is built as key() builds it, e.g. customer C1, provider P, order type '2' and
		// strategy TWAP give "C1:P:2:TWAP". A null strategy becomes the text "null".
		RouteObj route = get(customer + ":" + provider + ":" + orderType + ":" + algoStrategyName);
		// On a miss, "C1:P:2:*" is tried; the result is null if that row is also absent.
		return route != null ? route : get(customer + ":" + provider + ":" + orderType + ":*");
	}

	@Override
	public RouteObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21074)
			return null;
		RouteObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5820:
				obj.customer = intern(parser.valueAsString());
				break;
			case 5821:
				obj.provider = intern(parser.valueAsString());
				break;
			case 5822:
				// Only the first character is kept; empty text makes charAt throw.
				obj.orderType = parser.valueAsString().charAt(0);
				break;
			case 5823:
				obj.algoStrategyName = intern(parser.valueAsString());
				break;
			case 5824:
				obj.providerName = intern(parser.valueAsString());
				break;
			case 5825:
				obj.providerUserId = intern(parser.valueAsString());
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		RouteObj obj = (RouteObj) refobj;
		builder.clear((short) 21074);
		builder.put((short) 5820, obj.customer);
		builder.put((short) 5821, obj.provider);
		// The character goes out as a one-character string, the form decodeMessage reads.
		builder.put((short) 5822, String.valueOf(obj.orderType));
		builder.put((short) 5823, obj.algoStrategyName);
		builder.put((short) 5824, obj.providerName);
		builder.put((short) 5825, obj.providerUserId);
		return true;
	}

	@Override
	public RouteObj createObject() {
		return new RouteObj();
	}

	@Override
	protected Class<RouteObj> getStoredClass() {
		return RouteObj.class;
	}

	public static class RouteObj extends RefDataObj {
		private String customer;
		private String provider;
		private char orderType;
		private String algoStrategyName;
		private String providerName;
		private String providerUserId;

		@Override
		public String key() {
			// The key is null without a customer, so such rows are never stored. Other null parts
			// appear in the key as the text "null".
			return customer == null ? null : customer + ":" + provider + ":" + orderType + ":" + algoStrategyName;
		}

		public String getProviderName() {
			return providerName;
		}

		public String getProviderUserId() {
			return providerUserId;
		}
	}
}
