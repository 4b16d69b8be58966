package com.mibevo.core.applications.options.tc;

import com.mibevo.core.logging.Logger;
import com.mibevo.core.oms2.pta.PTAOptionOrder;
import com.mibevo.core.oms2.pta.PTAOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.options.BaseTrade;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PricedOptionTrade;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.Strings;

/**
 * TCPTACarOptionMessageTransformer implements the Mnemonic Transformation of a
 * PTAOptionOrder
 */
public class TCPTACarOptionMessageTransformer extends TCPTACarMessageTransformer {

	/**
	 * Singleton Instance of the TCPTACarOptionMessageTransformer
	 * 
	 */
	private static TCPTACarOptionMessageTransformer transformer;

	/*
	 * Constructs a TCPTACarOptionMessageTransformer Singleton Instance
	 */
	private TCPTACarOptionMessageTransformer() {
		name = "TCPTACarOptionMessageTransformer";
	}

	/**
	 * Get the singleton instance of the
	 * TCPTACarOptionMessageTransformerInstance
	 * 
	 * @return transformer
	 */
	public static TCPTACarOptionMessageTransformer getInstance() {
		// Created on first use and reused afterwards.
		if (transformer == null) {
			transformer = new TCPTACarOptionMessageTransformer();
		}
		return transformer;
	}

	/**
	 * Transform the ptaOrder and use the TCPTACarMessageHelper for assembly
	 * 
	 * @param ptaOrder
	 * @param ptaCarMessageObject
	 * @return true if the transformation succeeds
	 * @throws Exception
	 */
	@Override
	public boolean transformMessage(PTAOrder ptaOrder, PTACarMessageObject ptaCarMessageObject)
			throws Exception {

		Logger.debug(name, ".transformMessage(): Applying Mnemonic Transformation on PTAOptionOrder with GTMS_ID: ",
				ptaOrder.getGtmsId());

		// The flag picks the original or the current order. The cast requires a PTAOptionOrder.
		OptionOrder order = ptaCarMessageObject.isUseOriginalOrder() ? ((PTAOptionOrder) ptaOrder).getOriginalOrder() : ((PTAOptionOrder)ptaOrder).getOrder();
		String provider = ptaOrder.getProvider();

		/*
		 * Verify existence of provider
		 */
		
		if (provider==null || provider.length()==0)
			provider = parseSuffix(ptaOrder.getDestination(),"@");
		
		// An empty provider has already fallen back to the destination's text after "@". A
		// provider with "@" is cut to its suffix; otherwise it is used whole.
		String providerSuffix = null;
		if (!Strings.isNotNullOrEmpty(provider)) {
			Logger.event(name + ":transformMessage(): PTAOptionOrder GTMS_ID: " + ptaOrder.getGtmsId()
					+ " does not have provider. Cannot perform Mnemonic transformation without provider!");
			return false;
		} else if (provider.contains("@")) {
			providerSuffix = parseSuffix(provider, "@");
		} else {
			providerSuffix = provider;
		}

		/*
		 * Verify once again that this is in fact a mnemonic transformation.
		 * We'll assume that a suffix in the destination means that mnemonic
		 * transformation is used. However, if the Top Level message cannot have
		 * a mnemonic, then we must return false.
		 */

		if (!Strings.isNullOrEmpty(providerSuffix)) {
			
			/*
			 * When the sender id already carries the provider suffix, the user
			 * mnemonic is looked up from the order's user instead of the sender id.
			 */
			String user = null;
			if (ptaOrder.getSenderId().contains(providerSuffix)) {
				user = getUserMnemonic(order.getUser(), providerSuffix);
			} else {
				user = getUserMnemonic(ptaOrder.getSenderId(), providerSuffix);
			}
			if (Strings.isNotNullOrEmpty(user)) {
				order.setUserMnemonic(user);
			}
			
			// Option allocation accounts are mapped while participantA still holds the unmapped
			// customer, because participantA is replaced further down.
			for (int i = 0; i < order.numberOfStructures(); i++) {
				
				OptionStructure structure = order.getStructure(i);
				
				if (null != structure && structure.size() > 0) {
					
					for (int j = 0; j < structure.size(); j++) {
						PricedOptionTrade pricedOptionTrade = structure.getPricedTrade(j);
						if (pricedOptionTrade != null) {
							OptionTrade optionTrade = pricedOptionTrade.getOption();
							if (optionTrade != null 
									&& optionTrade.getAllocations() != null 
									&& optionTrade.getAllocations().size() != 0) {
								
								for (BaseTrade.Allocation allocation : optionTrade.getAllocations()) {
									
									String account = allocation.getAccount();
									
									String accountMnemonic = getAccountMnemonic(order.getParticipantA(), account, providerSuffix);
									
									// An account with no mnemonic keeps its original value.
									if (Strings.isNotNullOrEmpty(accountMnemonic)) {
										allocation.setAccount(accountMnemonic);
									}
								}
							}
						}
					}
				}
			}
	
			// The unmapped participantA is kept so hedge allocations are looked up with the same
			// key as the option allocations after the customer rewrite.
			String participantA = order.getParticipantA();
			String customer = getCustomerMnemonic(order.getParticipantA(), providerSuffix);
			if (Strings.isNotNullOrEmpty(customer)) {
				order.setParticipantA(customer);
				// The user is set to "@" followed by the customer mnemonic, and only when a
				// customer mnemonic was found.
				order.setUser("@" + customer);
			}
			
			for (int j = 0; j < order.numberOfHedges(); j++)
			{
				BaseTrade hedge = order.getHedgeTrade(j);
		
				for (BaseTrade.Allocation hedgeAlloc : hedge.getAllocations())
				{
					String account = hedgeAlloc.getAccount();
					String accountMnemonic = getAccountMnemonic(participantA, account, providerSuffix);
		
					if (Strings.isNotNullOrEmpty(accountMnemonic))
					{
						hedgeAlloc.setAccount(accountMnemonic);
					}
				}
			}
		
			// The factory builds from ptaOrder, whose order object now carries the mnemonic
			// changes made above.
			buildTransformedMessage((PTAOptionOrder) ptaOrder, ptaCarMessageObject, ptaOrderFactory);
			return true;

		} else { // invalid suffix
			Logger.event(name + ":transformMessage(): Invalid Provider: " + providerSuffix
					+ ". Unable to perform Mnemonic transformation without valid provider for PTACashOrder GTMS_ID: "
					+ ptaOrder.getGtmsId());
			return false;
		}
	}

	/**
	 * Build the transformed message by using the PTAOrderFactory to assemble
	 * and the TCPTACarMessageHelper to add the leading and additional tags
	 * 
	 * @param ptaOptionOrder
	 */
	private void buildTransformedMessage(PTAOptionOrder ptaOptionOrder, PTACarMessageObject ptaCarMessageObject,
			PTAOrderFactory ptaOrderFactory) {
		
		// A pooled buffer is cleared and typed. The leading tags, then the additional tags, go in
		// before the factory adds the order body.
		builder.setBufferAndClear(baPool.getByteArray(), ptaCarMessageObject.getMsgType());

		TCPTACarMessageHelper.addLeadingTags(ptaCarMessageObject, builder);

		TCPTACarMessageHelper.addAdditionalTags(ptaCarMessageObject, builder);
		ByteArray[] optionMessages = ptaOrderFactory.build(builder, ptaCarMessageObject.getMsgType(), ptaOptionOrder,
				ptaCarMessageObject.getSenderId(), ptaCarMessageObject.isUseOriginalOrder());

		// This shared list ends up holding only the messages from this call.
		messages.clear();
		for (ByteArray msg : optionMessages) {
			messages.add(msg);
		}

	}
}
