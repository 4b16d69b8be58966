/*
 * Stores break account reference data keyed by a composite of provider and customer. decodeMessage
 * builds a BreakAccountsObj from a type-21005 message and passes it to process, and encodeMessage
 * writes the fields back under the same type. get(provider, customer) rebuilds the key to look a
 * row up. A single shared instance comes from instance().
 */
package com.mibevo.core.referencedata;

import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.referencedata.base.RefDataBase;
import com.mibevo.core.referencedata.base.RefDataObj;

public class BreakAccounts extends RefDataBase
{
    private static BreakAccounts instanceobj = null;
    /**
     * Only this exact code counts as an active status in isStatusActive.
     */
    private static final String STATUS_ACTIVE_TRUE = "A";
    
    private BreakAccounts() 
    {
    	super("BreakAccounts");
    } 
    
    public static BreakAccounts instance() {
        if(instanceobj == null) {
            instanceobj = new BreakAccounts();
        }
        return instanceobj;
    }

    /**
     * Returns null for a null parser, another message type, or an entry that process rejects. Each
     * known tag fills one field, and other tags are skipped. Tag 29206 sets the inherited active
     * flag, which is separate from the status field set by tag 5408.
     */
    @Override
    public RefDataObj decodeMessage(MessageParser parser)
    {
    	if ( parser == null )
    		return null;
    	if ( parser.getMsgType() != 21005 )
    		return null;

    	BreakAccountsObj obj = (BreakAccountsObj) createObject();

    	while ( parser.hasNext() )
        {
            int tag = parser.nextTag();

            
            switch ( tag )
            {
                case 29206: 
                	obj.setActive(RefDataBase.intern(parser.valueAsString()));
                    break;
                    
                case 5406:
                	obj.provider = intern(parser.valueAsString());
                	break;
                	
                case 5403:
                	obj.customer = intern(parser.valueAsString());
                	break;
                	
                case 5400:
                    obj.account = intern(parser.valueAsString());
                    break;
                    
                case 5408:
                    obj.status = intern(parser.valueAsString());
                    break;
                    
                case 5407:
                	obj.provMnemonicForAcct = intern(parser.valueAsString());
                	break;
                    
                default:
                    parser.skipValue();
            }
        } 
        
        if ( !process (obj))
        	return null;
        
        return obj;
	}
    
    /**
     * Writes five fields under type 21005 in the order provider, customer, account, status,
     * mnemonic, and always returns true.
     */
    @Override
	public boolean encodeMessage(RefDataObj obj, MessageBuilder builder)
	{		
		BreakAccountsObj ua = (BreakAccountsObj) obj;
		builder.clear((short) 21005);
		builder.put((short) 5406, ua.getProvider());
		builder.put((short) 5403, ua.getCustomer());
		builder.put((short) 5400, ua.getAccount());
		builder.put((short) 5408, ua.getStatus());
		builder.put((short) 5407, ua.getProvMnemonicForAcct());
		return true;
	}
    
    /**
     * Narrows the object to BreakAccountsObj before passing it on; null and other types are
     * ignored.
     */
    @Override
	public void onAddition(RefDataObj addedObj)
	{
		if(addedObj == null || !(addedObj instanceof BreakAccountsObj)) {
			return;
		}
		addToLookupMaps((BreakAccountsObj) addedObj);
	}
    
    private void addToLookupMaps(BreakAccountsObj addedObj) {
	}

	/**
	 * Builds the key with the same generateCompositeKey call that key() uses, so a row is found
	 * only when both provider and customer match the values it was stored with.
	 */
	public BreakAccountsObj get(String Provider,String Customer)
    {
        return (BreakAccountsObj) get (generateCompositeKey( Provider, Customer ));
    }
   
    @Override
    public RefDataObj createObject()
    {
    	return new BreakAccountsObj();
    }

    @Override
    protected Class<?> getStoredClass() {
    	return BreakAccountsObj.class;
    }

    /**
     * Account is not part of key(), so two rows for the same provider and customer with different
     * accounts share one key.
     */
    public static class BreakAccountsObj extends RefDataObj
    {
    	private String provider;
    	private String account;
    	private String customer;
    	private String status;
    	private String provMnemonicForAcct;
    	
       
    	public String toString() {
    		return new StringBuilder()
    			.append( key() )
    			.append( " Provider:" ).append( provider )
    			.append( " Customer:" ).append( customer )
    			.append( " Account:" ).append( account )
    			.append( " " ).append( "Status: " ).append( status )
    			.toString();
    	}

		public String getAccount() {
			return account;
		}
		
		public String getProvider() {
			return provider;
		}
		
		public String getCustomer() {
			return customer;
		}
		
		public String getStatus() {
			return status;
		}
		
		/**
		 * Compares case-sensitively against "A". "A" gives true, while "a" or a null status gives
		 * false.
		 */
		public boolean isStatusActive() {
            return status != null && status.equals(STATUS_ACTIVE_TRUE);
        }
		
		public String getProvMnemonicForAcct() {
			return provMnemonicForAcct;
		}
		
		@Override
		public String key()
		{
			return BreakAccounts.generateCompositeKey( provider, customer );
		}
    } 
}
