/*
 * Names one FIX option provider interface by provider and API name, and sends reference-data
 * lookups to RefDataFinder, Providers and RefDataHelper with this provider filled in. Equality and
 * hashing use only the two names. The provider id is looked up on first use and kept once found.
 */
package com.mibevo.core.applications.gateways.fix.options;

import com.mibevo.core.options.fix.RefDataFinder;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.referencedata.OptionProviderInterfaces;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.core.util.Function;
import com.mibevo.core.util.Objects;
import com.mibevo.core.util.PreConditions;

public class FixOptionProviderAPI
{

    /**
     * Turns a provider API into its status text for display. A null input gives null, not an
     * exception.
     */
    public static final Function<FixOptionProviderAPI,String> TO_STATUS_DETAIL = new Function<FixOptionProviderAPI,String>() {
        @Override
        public String apply(FixOptionProviderAPI providerAPI)
        {
            return (providerAPI == null) ? null : providerAPI.getStatusDetail();
        }
    };

    private final String provider;
    private final String apiName;
    /**
     * This stays null, and is looked up again on each call, while Providers has no entry for the
     * provider name.
     */
    private Long providerId = null;
    /**
     * Cached hash code, where zero means not computed yet. A real hash of zero is simply
     * recomputed each time, which gives the same value because both names are final.
     */
    private int hash;

    public FixOptionProviderAPI(String provider, String apiName)
    {
        this.provider = PreConditions.checkNotNull(provider);
        this.apiName = PreConditions.checkNotNull(apiName);
    }

    public String getProvider()
    {
        return provider;
    }

    public String getAPIName()
    {
        return apiName;
    }

    @Override
    public String toString()
    {
        // Only the API name is shown here. getStatusDetail adds the provider, so API "A" with
        // provider "P" gives "A (P)".
        return apiName;
    }

    public String getStatusDetail()
    {
        return apiName + " (" + provider + ")";
    }


    public Long getProviderId()
    {
        lazyLoadProviderId();
        return providerId;
    }

    public Providers.ProviderObj getProviderObj()
    {
        return Providers.instance().get(provider);
    }

    public OptionProviderInterfaces.OptionProviderInterfaceObj getProviderInterfaceObj()
    {
        return RefDataHelper.lookupOptionProviderInterface(apiName);
    }

    public String getDefaultTrader()
    {
        OptionProviderInterfaces.OptionProviderInterfaceObj opiObj = getProviderInterfaceObj();
        // This returns null when RefDataHelper has no interface for this API name.
        return (opiObj == null) ? null : opiObj.getDefaultTrader();
    }

    public String getProviderBreakAccount(String client)
    {
        return RefDataFinder.getProviderBreakAccount(client, provider);
    }

    public String getProviderAccount(String client, String clientAccount)
    {
        return RefDataFinder.getProviderAccount(client, clientAccount, provider);
    }

    public String getMappedProviderAccount(String client, String clientAccount)
    {
        return RefDataFinder.getMappedProviderAccount(client, clientAccount, provider);
    }

    public String getMappedProviderOptionAccount(String client, String clientAccount)
    {
        return RefDataFinder.getMappedProviderOptionAccount(client, clientAccount, provider);
    }

    public String getProviderCustomer(String client)
    {
        return RefDataFinder.getProviderCustomer(client, provider);
    }

    public String getUserLogon(String user)
    {
        return RefDataFinder.getUserLogon(user, provider);
    }

    public String getCustMnemonic(String client)
    {
        return RefDataFinder.getCustMnemonic(client, provider);
    }

    public String getUserMnemonic(String user)
    {
        return RefDataFinder.getUserMnemonic(user, provider);
    }

    public String getCutoffCode(String cut)
    {
        // Unlike the client and user lookups above, RefDataFinder takes the provider first here
        // and in getLocationCode.
        return RefDataFinder.getCutoffCode(provider, cut);
    }

    public String getLocationCode(String loc)
    {
        return RefDataFinder.getLocationCode(provider, loc);
    }

    @Override
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            // The hash folds in apiName and then provider with multiplier 31, the same two fields
            // that equals compares.
            result = prime * result + ((apiName == null) ? 0 : apiName.hashCode());
            result = prime * result + ((provider == null) ? 0 : provider.hashCode());
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // This requires the exact same class rather than instanceof, so a subclass instance never
        // equals a base one.
        if ((obj == null) || (getClass() != obj.getClass()))
            return false;
        FixOptionProviderAPI other = (FixOptionProviderAPI) obj;
        return Objects.equals(apiName, other.apiName) && Objects.equals(provider, other.provider);
    }

    private void lazyLoadProviderId()
    {
        // Once an id is cached it is never read again, so later changes in Providers are not seen.
        if (providerId != null)
        {
            return;
        }
        Providers.ProviderObj provObj = getProviderObj();
        if (provObj != null)
        {
            providerId = provObj.getProviderId();
        }
    }

}
