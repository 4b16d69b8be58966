/*
 * Relays option order traffic between the core packet stream and a local scream server, with
 * STP-originated requests tracked by off-core id. Core packets arrive in onMessage: requests
 * flagged as ours are forwarded raw to the local scream server, parsed, stored in stpMessages and
 * acked, while other packets become acks, echoes or raw forwards. Messages from the local scream
 * server reach handleMessageFromLocalScreamServer through the inner listener and are rebuilt with
 * STP message types for the core sender. The stpMessages map, the single MessageParser and the
 * single MessageBuilder are shared by every path, so each message is fully handled before the next
 * one reuses them.
 */
package com.mibevo.core.applications.options.STP;

import com.mibevo.core.applications.CoreAppWithLocalScreamServer;
import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.applications.options.scadapter.SCOptionOrderStatus;
import com.mibevo.core.applications.options.scadapter.SCOptionOrderStatusParser;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.CoreMessageListener;
import com.mibevo.core.messages.CorePacketListener;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderStatus;
import com.mibevo.core.options.messaging.GenericAckNack;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.options.messaging.OptionOrderVersionParser;
import com.mibevo.core.options.messaging.OptionsAckParser;
import com.mibevo.core.referencedata.CustomersUDDs;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class STPAdapter2  extends CoreAppWithLocalScreamServer implements CorePacketListener
{
	private OptionOrderParser orderParser;
	private MessageParser parser;
	private MessageBuilder builder;
	/**
	 * Keyed by off-core id. The request cases add or replace entries, and nothing here removes
	 * them. Membership decides whether replies are relayed and whether acks are stamped with the
	 * STP source system.
	 */
	private Map<String,OptionOrder> stpMessages = new HashMap<String,OptionOrder>();
	private static final String stpSourceSystem = "STP";
	
	/**
	 * Fixed at true here. When set, external trade, amend and cancel requests are rewritten to
	 * type 20610 and acked with 20619, and their replies go out as 20611 or 20612.
	 */
	private boolean useSingleMsgType = true;
	
	/**
	 * The builder, parser and order parser exist before the listener is registered, so early
	 * callbacks from the local scream server find them ready.
	 */
	public STPAdapter2(Multiplexor mux, CommandTree cmds, String name, ByteArrayMsgPool baPool)
	{
		super(mux,cmds,name,baPool);
		builder = new MessageBuilder(name);
		parser = new MessageParser();
		orderParser = new OptionOrderParser(name);
		setRequiredReferenceData();
		setLocalScreamMessageListener(new LocalScreamServerMessageListener());
	}
	
	public CorePacketListener getCorePacketListener()
	{
		return this;
	}
	
	public void onMessage(ByteArray msg, boolean isOurs)
	{
		// save init position which needs to be reset if some of the code may have modified it
		int initPos = msg.position();
		// feed ByteArray into the parser and check message type
		parser.setBuffer(msg);
		
		if(isOurs)
		{
			switch(parser.getMsgType())
			{	
				// The raw request goes to the local scream server first, with the position rewound
				// to its start. bufferReset then rewinds the parser so the order is parsed from
				// the header. The order is stored before the ack is built, so the ack lookup finds
				// the id and sets the STP source system.
				case 20610:
				{
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					
					parser.bufferReset();
					OptionOrder order = orderParser.parseOptionOrderMessage(parser);					
					
				if ( order != null )
				{
					Logger.debug(getName(), "OPTION_OMS_CREATE_REQUEST received for ", order.getOffCoreId());

					// New STP order, store offCoreId into map
					stpMessages.put(order.getOffCoreId(), order);

					// Create and send ack to STP
				        short ackType = 20619;
				        createAndSendAckNackMessage( order, parser.getMsgSenderString(),  ackType);

				}

					
					break;
				}

				// A modify request takes the same path but replaces the stored order, so later
				// echoes and status lookups use the modified version. It is acked with 20621.
				case 20616:
				{
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					
					parser.bufferReset();
					OptionOrder modOrder = orderParser.parseOptionOrderMessage(parser);					
					
					if ( modOrder != null )
					{
						// Update existing stpMessages map with new Order
						stpMessages.put(modOrder.getOffCoreId(), modOrder);
			                
			                        short ackType = 20621;
			                        createAndSendAckNackMessage( modOrder, parser.getMsgSenderString(), ackType);
					}
					
					break;					
				}
				
				case 20685:
				{
					
					if (useSingleMsgType)
					{
						// The type is rewritten inside msg itself, so both the forwarded bytes and
						// the parse that follows see 20610.
						MessageBuilder.updateMsgType(msg, (short) 20610);
					}
					
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					
					parser.bufferReset();
					OptionOrder exOrder = orderParser.parseOptionOrderMessage(parser);
					
					if ( exOrder != null)
					{
						Logger.debug(getName(), "OPTION_EXTERNAL_TRADE_REQUEST received for ", exOrder.getOffCoreId());
						// New STP order, store offCoreId into map
						stpMessages.put(exOrder.getOffCoreId(), exOrder);
						
						// Create and send ack to STP
						short ackType = useSingleMsgType? (short) 20619 : (short) 20687;
						createAndSendAckNackMessage(exOrder, parser.getMsgSenderString(), ackType);
					}
					
					break;
				}
				
				// convert to message type 20610
				case 20690:
				{	
					// The message type is written two bytes past the message start. putShort
					// advances the position, so it is rewound to initPos before sending; this
					// happens even when no rewrite took place.
					msg.position(initPos+2);
					
					if (useSingleMsgType)
					{
						msg.putShort((short) 20610);
					}
					
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					
					parser.bufferReset();
					OptionOrder amOrder = orderParser.parseOptionOrderMessage(parser);
					
					if ( amOrder != null)
					{
						Logger.debug(getName(), "OPTION_TRADE_AMENDORDER_REQUEST received for ", amOrder.getOffCoreId());
						// store offCoreId into map
						stpMessages.put(amOrder.getOffCoreId(), amOrder);
						
						// Create and send ack to STP
						short ackType = useSingleMsgType? (short) 20619 : (short) 20687;
						createAndSendAckNackMessage(amOrder, parser.getMsgSenderString(), ackType);
					}
					
					break;
				}
				
				// convert to message type 20610
				case 20692:
				{
					// Same handling as the amend case: the type is rewritten to 20610 when
					// useSingleMsgType is set, and the request is stored and acked with 20619.
					msg.position(initPos+2);
					if (useSingleMsgType)
					{
						msg.putShort((short) 20610);
					}
					
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					
					parser.bufferReset();
					OptionOrder delOrder = orderParser.parseOptionOrderMessage(parser);
					
					if ( delOrder != null)
					{
						Logger.debug(getName(), "OPTION_TRADE_CANCELORDER_REQUEST received for ", delOrder.getOffCoreId());
						// store offCoreId into map
						stpMessages.put(delOrder.getOffCoreId(), delOrder);
						
						// Create and send ack to STP
						short ackType = useSingleMsgType? (short) 20619 : (short) 20687;
						createAndSendAckNackMessage(delOrder, parser.getMsgSenderString(),  ackType);
					}
					break;
				}
				
				// Request types not listed here are dropped without forwarding.
				default:
					break;
			}
		}
		else
		{
			// peek at the message type to see if it's for us
			switch(parser.getMsgType())
			{
				// A save order is acked with 20611 and echoed as 28741. The ack gets the STP
				// source system only if this off-core id was already stored by an earlier request.
				case 20510:
				{
					OptionOrder order = orderParser.parseOptionOrderMessage(parser);

					if ( order != null )
					{
						Logger.debug(getName(), "OPTION_OMS_SAVEORDER received for ", order.getOffCoreId());

						// Create and send ack
						short ackType = 20611;
						createAndSendAckNackMessage( order, parser.getMsgSenderString(),  ackType);

						// Echo the order back
						echoOrderMessage(order, parser.getMsgType());
					}

					break;
				}
				
				// An external trade reply is relayed only for tracked ids. With useSingleMsgType
				// set, it goes out as a generic 20611 ack.
				case 20552:
				{
					OptionOrder exOrder = orderParser.parseOptionOrderMessage(parser);
					
					if ( exOrder != null)
					{
						Logger.debug(getName(), "OPTION_EXTERNAL_TRADE received for ", exOrder.getOffCoreId());
						// Send back to STP
						short ackType = useSingleMsgType? (short) 20611 : (short) 20686;
						
						// If id is in our map, send response back to STP
						if (stpMessages.containsKey(exOrder.getOffCoreId()))
						{
							createAndSendAckNackMessage(exOrder, parser.getMsgSenderString(), ackType);
						}
					}				
					break;
				}
				
				// A cancel rejection for a tracked order is relayed as a 20612 nack, which is
				// built from the order version.
				case 20558:
				{		
					OptionOrderVersion cancRejOrderVersion = OptionOrderVersionParser.parseOptionOrderVersion(parser);
					
					if (cancRejOrderVersion != null)
					{
						Logger.debug(getName(), "OPTION_TRADE_CANCELORDER_REJ received for ", cancRejOrderVersion.getOffCoreId());
						// Respond to STP if received rejection for one of their orders
						short ackType = 20612;

						if (stpMessages.containsKey(cancRejOrderVersion.getOffCoreId()))
						{
							// Build and send ack/nack
							createAndSendAckNackMessage(cancRejOrderVersion, ackType);
						}
					}
					break;
				}
				
				// An amend rejection for a tracked order is relayed as 20612, the same way as a
				// cancel rejection.
				case 20559:
				{		
					OptionOrderVersion rejOrderVersion = OptionOrderVersionParser.parseOptionOrderVersion(parser);
					
					if (rejOrderVersion != null)
					{
						Logger.debug(getName(), "OPTION_TRADE_AMENDORDER_RESP received for ", rejOrderVersion.getOffCoreId());
						short ackType = 20612;

						// If id is in our map, send response back to STP
						if (stpMessages.containsKey(rejOrderVersion.getOffCoreId()))
						{
							createAndSendAckNackMessage(rejOrderVersion, ackType);
						}
					}
					break;
				}
				
				// A successful amend response for a tracked order is relayed as 20611.
				case 20563:
				{	
					OptionOrderVersion orderVersion = OptionOrderVersionParser.parseOptionOrderVersion(parser);
					
					if ( orderVersion != null)
					{
						Logger.debug(getName(), "OPTION_TRADE_AMENDORDER_RESP received for ", orderVersion.getOffCoreId());
						short ackType = 20611;

						// If id is in our map, send response back to STP
						if (stpMessages.containsKey(orderVersion.getOffCoreId()))
						{
							createAndSendAckNackMessage(orderVersion, ackType);
						}
					}
					break;
				}				

				// A successful cancel response for a tracked order is relayed as 20611.
				case 20574:
				{	
					OptionOrderVersion cancOrderVersion = OptionOrderVersionParser.parseOptionOrderVersion(parser);
					
					if ( cancOrderVersion != null)
					{
						Logger.debug(getName(), "OPTION_TRADE_CANCELORDER_RESP received for ", cancOrderVersion.getOffCoreId());
						short ackType = 20611;

						// If id is in our map, send response back to STP
						if (stpMessages.containsKey(cancOrderVersion.getOffCoreId()))
						{
							createAndSendAckNackMessage(cancOrderVersion, ackType);
						}
					}
					break;
				}				

				// These acks are relayed with their own type, with no tracking check before
				// sending. The echo only produces output for 20612, which maps to 28740. For
				// 20611, for example, echoOrderMessage finds no mapping and sends nothing.
				case 20611:
				case 20612:
				case 20614:
				case 20615:
				case 20617:
				case 20618:
				{
					// Parse ack into ack object
					GenericAckNack ackNack = OptionsAckParser.parseAckMessage(parser);
					
					// Build and send ack/nack
					createAndSendAckNackMessage(ackNack, parser.getMsgType() );
					// Also echo the stored order back
					echoOrderMessage( ackNack, parser.getMsgType() );					
					
					break;
				}

				case 20688:
				{
					// Parse ack into ack object
					GenericAckNack exAckNack = OptionsAckParser.parseAckMessage(parser);
					
					// With useSingleMsgType set, an external trade ack leaves as 20612; otherwise
					// it keeps 20688.
					short msgType = useSingleMsgType? (short) 20612 : (short) 20688;
					createAndSendAckNackMessage( exAckNack, msgType );
					
					break;
				}

				case 20691:
				{
					// Parse ack into ack object
					GenericAckNack amAckNack = OptionsAckParser.parseAckMessage(parser);

					// An amend ack always leaves as 20612.
					short msgType = 20612;
					createAndSendAckNackMessage( amAckNack, msgType );
					
					break;
				}

				case 20693:
				{
					// Parse ack into ack object
					GenericAckNack amAckNack = OptionsAckParser.parseAckMessage(parser);

					// A cancel ack always leaves as 20612, like the amend ack above.
					short msgType = 20612;
					createAndSendAckNackMessage( amAckNack, msgType );
					
					break;
				}
				
				case 20710:
				case 20711:
				{
			        SCOptionOrderStatus scStatus = SCOptionOrderStatusParser.parseMessage(parser);
			        // Status updates are forwarded only for orders STP sent in. They are rebuilt
			        // rather than copied, keeping the incoming type.
			        if (scStatus != null && stpMessages.containsKey(scStatus.getOffCoreId()))
			        {
			            handleSCOptionOrderStatusMessage(scStatus, parser.getMsgType());
			        }
			        break;
				}
				case 21034:
				case 21035:
				{
					// Forwarded unchanged. The position is rewound because the type check moved
					// it.
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					
					break;
				}
				
				case 29701:
				{
					// Forwarded unchanged after rewinding, like the two types above.
					msg.position(initPos);
					getLocalScreamPacketSender().sendMessage(msg);
					break;
				}
				
				default:
					break;
			}
		}
	}

	/**
	 * Finds the stored order through the ack's source order id; unknown ids produce no echo. On a
	 * failed ack, the reason is written into the stored order's text, so that map entry carries
	 * the text from then on.
	 */
	private void echoOrderMessage( GenericAckNack ackNack, short msgType)
	{
		String offCoreId = ackNack.getSourceOrderId();
		if ( stpMessages.containsKey(offCoreId))
		{
			OptionOrder order = stpMessages.get(offCoreId);
			
			if ( !ackNack.isSuccess() )
			{
				order.setText( ackNack.getReason() );
			}
			echoOrderMessage(order, msgType);
		}
	}
	
	/**
	 * Only 20510 maps to 28741 and 20612 to 28740. Any other type leaves the -1 sentinel, and
	 * nothing is sent. The null destination set is passed straight to the order parser, which may
	 * split one order into several messages.
	 */
	private void echoOrderMessage(OptionOrder order, short msgType)
	{		
		short outMsgType = -1;
		
		switch( msgType)
		{
			case 20510:
			{
				outMsgType = 28741;
				break;
			}
			case 20612:
			{
				outMsgType = 28740;
				break;
			}
			default:
				break;
		}
		
		if (outMsgType > 0)
		{
			Set<String> dests = null;		
			ByteArray[] messages = orderParser.buildOptionOrderMessages(builder, outMsgType, dests, order, this);
			
			for(ByteArray message: messages)
	        {
	            getLocalScreamPacketSender().sendMessage(message);
	        }
		}
	}	
	

	/**
	 * Called from the constructor, before any message is handled, so customer UDD reference data
	 * is not ignored.
	 */
	private void setRequiredReferenceData()
	{
		CustomersUDDs.instance().setIgnore(false);
	}
	
	/**
	 * Writes into a fresh pooled array under the incoming msgType, so 20710 goes out as 20710 and
	 * 20711 as 20711.
	 */
	private void handleSCOptionOrderStatusMessage(SCOptionOrderStatus orderStatus, short msgType)
    {
        // translate to message and forward
        builder.setBuffer(baPool.getByteArray());
        // reset must come before buildMessage, and finishAndFlip after it, so the buffer is
        // readable from its start when sent.
        builder.reset(msgType);
               
        //message
        SCOptionOrderStatusParser.buildMessage(builder, orderStatus);
        builder.finishAndFlip();
        
        getLocalScreamPacketSender().sendMessage(builder.getBuffer());
    }	
	
	/**
	 * The ack carries the client order id, the off-core id and the numeric id as text. The STP
	 * source system is set only for ids in stpMessages.
	 */
	private void createAndSendAckNackMessage( OptionOrder order, String senderId, short msgType )
	{
	    GenericAckNack ack = GenericAckNack.createAck( order.getClientOrderId(), order.getOffCoreId(), Long.toString(order.getMibevoId()) );

	    if ( stpMessages.containsKey( order.getOffCoreId() ) )
	    {
	            ack.setSourceSystem( stpSourceSystem );
	    }

	    sendAckNackMessage( msgType, ack );
	}	
	
	/**
	 * Every ack reuses the shared builder with a newly fetched array. finishAndFlip prepares the
	 * buffer for reading before it is handed to the sender.
	 */
	private void sendAckNackMessage( short msgType, GenericAckNack ack)
	{
		builder.setBuffer(fetchByteArray());
		builder.reset(msgType);
		
		//message
		OptionsAckParser.buildAckMessage(builder, ack);
		builder.finishAndFlip();
		
		getLocalScreamPacketSender().sendMessage(builder.getBuffer());
	}

	
	/**
	 * Does the same as the OptionOrder overload, but takes its fields from an order version.
	 * Replies to amends and cancels arrive as versions.
	 */
	private void createAndSendAckNackMessage(OptionOrderVersion version, short msgType)
	{
		GenericAckNack ack = GenericAckNack.createAck( version.getClientOrderId(), version.getOffCoreId(), Long.toString(version.getMibevoId()) );
		
		if (stpMessages.containsKey(version.getOffCoreId()))
		{
			ack.setSourceSystem(stpSourceSystem);
		}
		
		sendAckNackMessage( msgType, ack);		
	}
	
	/**
	 * The ack is already parsed, so only the STP source system stamp is decided here, using its
	 * source order id.
	 */
	private void createAndSendAckNackMessage(GenericAckNack ack, short msgType)
	{
		if (stpMessages.containsKey(ack.getSourceOrderId()))
		{
			ack.setSourceSystem(stpSourceSystem);
		}

		sendAckNackMessage( msgType, ack );
	}
	
	/**
	 * Handles the reverse direction: orders from the local scream server are rebuilt and sent on
	 * the core packet sender. dests stays null for every build here.
	 */
	public void handleMessageFromLocalScreamServer(MessageParser parser, boolean isOurs)
	{
		Set<String> dests = null;
		short msgType = parser.getMsgType();
		
		switch( msgType )
		{
			case 20610:
			{
				OptionOrder order = orderParser.parseOptionOrderMessage(parser);

				// The status checks run in order and the first match wins. A MODIFIED order leaves
				// as 20690 and a CANCELLED one as 20692. An executed one leaves as 20685 when
				// useSingleMsgType is set, and anything else keeps 20610.
				if ( order != null  )
				{
					// Change our message types to STP message types depending on what has been cancelled/modified or executed
					if ( order.getStatus() == OptionOrderStatus.MODIFIED)
					{
						msgType = 20690;
					}
					else if ( order.getStatus() == OptionOrderStatus.CANCELLED)
					{
						msgType = 20692;
					}
					else if ( useSingleMsgType && order.getStatus().isExecuted() )
					{
						msgType = 20685;
					}

					ByteArray[] messages = orderParser.buildOptionOrderMessages(builder, msgType, dests, order, this);

					for(ByteArray message: messages)
					{
						getCorePacketSender().sendMessage(message);
					}
				}
				break;
			}
			
			// An external trade goes out under its own type, 20685, after a parse and rebuild.
			case 20685:
			{
				OptionOrder exOrder = orderParser.parseOptionOrderMessage(parser);

				if (exOrder != null)
				{
					ByteArray[] messages = orderParser.buildOptionOrderMessages(builder, msgType, dests, exOrder, this);

					for(ByteArray message: messages)
					{
						getCorePacketSender().sendMessage(message);
					}
				}

				break;
			}
			
			// Copies the bytes from the message start to its limit into a pooled array and
			// overwrites the sender field at SENDER_OFFSET. Position and limit are then set so the
			// copy reads from zero: a message starting at 10 with limit 90 gives 80 bytes and
			// limit 80.
			case 29700:
			{
				// copy the message and stamp our sender id into it before forwarding
				parser.bufferReset();
				ByteArray message = parser.getBuffer();
				int savepos = parser.getStartPos();
				int savelim = message.limit();
				ByteArray ba = baPool.getByteArray();
				System.arraycopy(message.array(), savepos, ba.array(), 0, savelim - savepos);
				ba.position(MessageBuilder.SENDER_OFFSET);
				ba.putString(getCorePacketSender().getSenderId());
				ba.position(0);
				ba.limit(savelim-savepos);
				getCorePacketSender().sendMessage(ba);

				break;
			}
			
			// Other types from the local scream server are not sent to the core.
			default:
				break;
		}
	}
	

	/**
	 * Adapts the CoreMessageListener callback to handleMessageFromLocalScreamServer. It reports
	 * the outer class's simple name.
	 */
	private class LocalScreamServerMessageListener implements CoreMessageListener
    {
        public void onMessage(MessageParser parser, boolean isOurs)
        {
            handleMessageFromLocalScreamServer(parser,isOurs);
        }

        public String getName()
        {
            return STPAdapter2.class.getSimpleName();
        }
    }
		
}
