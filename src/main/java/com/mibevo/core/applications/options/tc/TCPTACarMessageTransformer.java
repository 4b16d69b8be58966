package com.mibevo.core.applications.options.tc;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.oms2.pta.PTAOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.options.fix.RefDataFinder;
import com.mibevo.core.referencedata.OptionUsersProviders;
import com.mibevo.core.referencedata.ProvidersAccounts;
import com.mibevo.core.referencedata.ProvidersCustomers;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a PTA order into messages for its provider, with the provider's mnemonics for the
 * platform's users, customers and accounts; the messages of the last order transformed are in
 * messages. It switches on the reference data that the mnemonics come from.
 */
public abstract class TCPTACarMessageTransformer {

	protected String name;
	protected final MessageBuilder builder = new MessageBuilder("TC");
	protected final ByteArrayMsgPool baPool = new ByteArrayMsgPool();
	protected final PTAOrderFactory ptaOrderFactory = new PTAOrderFactory("TC");
	protected final List<ByteArray> messages = new ArrayList<>();

	protected TCPTACarMessageTransformer() {
		OptionUsersProviders.instance().setIgnore(false);
		ProvidersCustomers.instance().setIgnore(false);
		ProvidersAccounts.instance().setIgnore(false);
	}

	/** @return true when the order was transformed and its messages built */
	public abstract boolean transformMessage(PTAOrder ptaOrder, PTACarMessageObject ptaCarMessageObject)
			throws Exception;

	/** The text after the first sep; null when there is none. */
	protected String parseSuffix(String text, String sep) {
		int at = text == null ? -1 : text.indexOf(sep);
		return at < 0 ? null : text.substring(at + sep.length());
	}

	protected String getUserMnemonic(String user, String provider) {
		return RefDataFinder.getUserMnemonic(user, provider);
	}

	protected String getCustomerMnemonic(String customer, String provider) {
		return RefDataFinder.getCustMnemonic(customer, provider);
	}

	protected String getAccountMnemonic(String customer, String account, String provider) {
		return RefDataFinder.getProviderAccount(customer, account, provider);
	}
}
