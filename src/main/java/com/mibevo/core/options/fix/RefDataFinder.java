package com.mibevo.core.options.fix;

import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.BreakAccounts;
import com.mibevo.core.referencedata.OptionProviderCuts;
import com.mibevo.core.referencedata.OptionProviderLocations;
import com.mibevo.core.referencedata.OptionProviderPipData;
import com.mibevo.core.referencedata.OptionUsersProviders;
import com.mibevo.core.referencedata.ProvidersAccounts;
import com.mibevo.core.referencedata.ProvidersCustomers;
import com.mibevo.core.referencedata.base.KeyedRefDataBase;
import com.mibevo.core.referencedata.base.RefDataBase;

/**
 * What an option provider calls the platform's customers, users, accounts, cuts and locations,
 * from the reference data. Each lookup returns null when the provider has no name for it.
 */
public class RefDataFinder {

	/** The provider's mnemonic for the customer's active break account. */
	public static String getProviderBreakAccount(String client, String provider) {
		BreakAccounts.BreakAccountsObj account = BreakAccounts.instance().get(provider, client);
		return account == null || !account.isStatusActive() ? null : account.getProvMnemonicForAcct();
	}

	/** The provider's name for the client's account; account names are unique, so the key is provider:account. */
	public static String getProviderAccount(String client, String clientAccount, String provider) {
		KeyedRefDataBase.KeyObj row = row(ProvidersAccounts.instance(), provider, clientAccount);
		return row == null ? null : row.getValue();
	}

	/** The provider's account for the client's account, else the client's break account there. */
	public static String getMappedProviderAccount(String client, String clientAccount, String provider) {
		String account = getProviderAccount(client, clientAccount, provider);
		return account != null ? account : getProviderBreakAccount(client, provider);
	}

	/** As getMappedProviderAccount for an account enabled for options; the break account for any other. */
	public static String getMappedProviderOptionAccount(String client, String clientAccount, String provider) {
		Accounts.AccountObj account = Accounts.instance().get(clientAccount);
		return account != null && account.isOptionsEnabled() ? getMappedProviderAccount(client, clientAccount, provider)
				: getProviderBreakAccount(client, provider);
	}

	public static String getProviderCustomer(String client, String provider) {
		KeyedRefDataBase.KeyObj row = row(ProvidersCustomers.instance(), provider, client);
		return row == null ? null : row.getValue();
	}

	public static String getCustMnemonic(String client, String provider) {
		KeyedRefDataBase.KeyObj row = row(ProvidersCustomers.instance(), provider, client);
		return row == null ? null : row.getValue2();
	}

	public static String getUserLogon(String user, String provider) {
		KeyedRefDataBase.KeyObj row = row(OptionUsersProviders.instance(), user, provider);
		return row == null ? null : row.getValue();
	}

	public static String getUserMnemonic(String user, String provider) {
		KeyedRefDataBase.KeyObj row = row(OptionUsersProviders.instance(), user, provider);
		return row == null ? null : row.getValue2();
	}

	/** The provider's code for the expiry cut (its short name, NY10...); null when the provider does not take the cut. */
	public static String getCutoffCode(String provider, String cut) {
		KeyedRefDataBase.KeyObj row = row(OptionProviderCuts.instance(), provider, cut);
		return row == null ? null : row.getValue();
	}

	/** The decimals the provider quotes for the pair (as OptionOrder.getCcyPair gives it). */
	public static OptionProviderPipData.OptionProviderPipDataObj getProviderPipData(String provider, String ccyPair) {
		return provider == null || ccyPair == null ? null
				: OptionProviderPipData.instance().get(RefDataBase.generateCompositeKey(provider, ccyPair));
	}

	public static String getLocationCode(String provider, String location) {
		KeyedRefDataBase.KeyObj row = row(OptionProviderLocations.instance(), provider, location);
		return row == null ? null : row.getValue();
	}

	private static KeyedRefDataBase.KeyObj row(KeyedRefDataBase table, String first, String second) {
		return first == null || second == null ? null : table.get(RefDataBase.generateCompositeKey(first, second));
	}
}
