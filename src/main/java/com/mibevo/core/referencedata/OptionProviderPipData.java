/*
 * Maps message 21024 to OptionProviderPipDataObj rows, each holding a provider, a currency pair
 * and two decimal counts, and encodes them back. Rows are keyed by a composite of provider and
 * pair built in key().
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.GenericRefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

/**
 * How many decimals each option provider quotes per currency pair, keyed provider:pair; message
 * 21024.
 */
public class OptionProviderPipData extends GenericRefDataBase<OptionProviderPipData.OptionProviderPipDataObj> {

	private static OptionProviderPipData instanceobj;

	private OptionProviderPipData() {
		super("OptionProviderPipData");
	}

	public static OptionProviderPipData instance() {
		if (instanceobj == null)
			instanceobj = new OptionProviderPipData();
		return instanceobj;
	}

	/**
	 * Returns null for a null parser or another message type. Both counts are read with decodeInt
	 * and remain 0 when their tag is absent. Unknown tags are skipped, and the row is returned
	 * only if process accepts it.
	 */
	@Override
	public OptionProviderPipDataObj decodeMessage(MessageParser parser) {
		if (parser == null || parser.getMsgType() != 21024)
			return null;
		OptionProviderPipDataObj obj = createObject();
		while (parser.hasNext()) {
			switch (parser.nextTag()) {
			case 29206:
				obj.setActive(intern(parser.valueAsString()));
				break;
			case 5740:
				obj.provider = intern(parser.valueAsString());
				break;
			case 5741:
				obj.ccyPair = intern(parser.valueAsString());
				break;
			case 5742:
				obj.pipSize = decodeInt(parser);
				break;
			case 5743:
				obj.hedgePipSize = decodeInt(parser);
				break;
			default:
				parser.skipValue();
			}
		}
		return process(obj) ? obj : null;
	}

	@Override
	public boolean encodeMessage(RefDataObj refobj, MessageBuilder builder) {
		OptionProviderPipDataObj obj = (OptionProviderPipDataObj) refobj;
		builder.clear((short) 21024);
		builder.put((short) 5740, obj.provider);
		builder.put((short) 5741, obj.ccyPair);
		builder.put((short) 5742, obj.pipSize);
		builder.put((short) 5743, obj.hedgePipSize);
		return true;
	}

	@Override
	public OptionProviderPipDataObj createObject() {
		return new OptionProviderPipDataObj();
	}

	@Override
	protected Class<OptionProviderPipDataObj> getStoredClass() {
		return OptionProviderPipDataObj.class;
	}

	public static class OptionProviderPipDataObj extends RefDataObj {
		private String provider;
		private String ccyPair;
		private int pipSize;
		/**
		 * Sent under 5743 next to pipSize; encodeMessage writes both even when they are 0.
		 */
		private int hedgePipSize;

		/**
		 * A row without a provider has no key. Otherwise provider and pair are combined by
		 * generateCompositeKey, with the pair passed as it is, even when null.
		 */
		@Override
		public String key() {
			return provider == null ? null : generateCompositeKey(provider, ccyPair);
		}

		public String getProvider() {
			return provider;
		}

		public String getCcyPair() {
			return ccyPair;
		}

		public int getPipSize() {
			return pipSize;
		}

		public int getHedgePipSize() {
			return hedgePipSize;
		}
	}
}
