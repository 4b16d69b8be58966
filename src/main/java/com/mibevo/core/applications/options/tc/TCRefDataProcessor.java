package com.mibevo.core.applications.options.tc;

import com.mibevo.core.applications.BaseCoreApp;
import com.mibevo.core.applications.reference.DataHelper;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgGroup;
import com.mibevo.core.options.messaging.ByteArraySupplier;
import com.mibevo.core.port.PortServer;
import com.mibevo.core.port.PortServerClient;
import com.mibevo.core.referencedata.UserPreferences;
import com.mibevo.core.referencedata.base.RefDataListener;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.util.ByteArray;

/**
 * 
 * TCRefDataProcessor is designed to detect changes in refdata objects, send updates to appropriate clients, and receive ref data messages
 * This is used on PortServer side
 * 
 * 
 */
public class TCRefDataProcessor implements RefDataListener, ByteArraySupplier
{
	private MessageParser parser=new MessageParser();
	
	private DataHelper refDataHelper;
	
	private BaseCoreApp coreAdapter;
	
	private PortServer portServer;
	
	private MessageBuilder builder;
	
	/*
	 * use this builder for outgoing messages
	 */
	public TCRefDataProcessor(PortServer portServer,String name,BaseCoreApp coreAdapter)
	{
		refDataHelper = DataHelper.instance();		
		this.portServer=portServer;
		this.builder = new MessageBuilder(name);
		this.coreAdapter = coreAdapter;		
		// Ignoring is switched off and this object is registered, so user preference changes
		// arrive through refDataChanged.
		UserPreferences.instance().setIgnore(false);
		UserPreferences.instance().addListener(this);
	}
	/*
	 * handle an object change from ref data
	 */
	public void processRefDataChanged(RefDataObj ref)
	{
		// is it my user?  Does it match this session?
		for (PortServerClient client : portServer.getClients().values())
		{
			// Only user preference objects are forwarded. They go to every client whose sender sub
			// id equals the object's username.
			if (ref instanceof UserPreferences.UserPreferencesObj)
			{
				UserPreferences.UserPreferencesObj cp = (UserPreferences.UserPreferencesObj) ref;
				if (client.getSenderSubId().equals(cp.getUsername()))
				{
					// Each matching client gets its own pooled buffer.
					builder.setBuffer(fetchByteArray());
					UserPreferences.instance().encodeMessage(cp, builder);
			
					builder.finishAndFlip();
					client.sendMessage(builder.getBuffer());
				}
			}
		}	
	}
	
	/**
	 *  calls the refDataHelper.parseMessage method to persist the obj
	 */
	public void onMessage(ByteArray msg, boolean isOurs)
	{
		// The position is saved because the parser may move it. The buffer is rewound before the
		// helper parses it and again before each send.
		int savepos = msg.position();
		parser.setBuffer(msg);
		short msgType=parser.getMsgType();
		short msgGroup=parser.getMsgGroup();
		ByteArray myDup = null;
		
		if (msgGroup==MsgGroup.REFERENCE_DATA)
		{
			msg.position(savepos);
			refDataHelper.parseMessage(msg);
			// send to my client as well as for other applications that may include these
			for (PortServerClient client : portServer.getClients().values())
			{
				boolean sendIt = false;
				// figure it out for what kind of message we got
				switch (msgType)
				{
					// user preferences response / user preferences update response
					case 21115:
					case 21116:
						parser.setBuffer(msg);
						// sender sub id of the requestor
						String senderSubIdOfRequestor = parser.getValueString(TCPTACarMessageHelper.SENDER_SUB_ID);
						if (senderSubIdOfRequestor != null)
						{
							if (senderSubIdOfRequestor.equals(client.getSenderSubId()))
							{
								sendIt = true;
							}
						}
						parser.setPosition(savepos);
						break;
					default:
						break;
				}
				msg.position(savepos);
				if (sendIt)
				{
					// The value returned by one send is passed into the next.
					myDup = client.sendMessage(msg, myDup);
				}
				
			}
		}
	}
	@Override
	public void refDataChanged(RefDataObj obj) {
		processRefDataChanged(obj);
	}
	@Override
	public void refDataDeleted(RefDataObj obj) {
	}
	
	@Override
	public ByteArray fetchByteArray() {
		return coreAdapter.getByteArrayFromPool();
	}
}
