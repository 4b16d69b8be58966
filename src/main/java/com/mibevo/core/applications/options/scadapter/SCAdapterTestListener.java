package com.mibevo.core.applications.options.scadapter;

import com.mibevo.core.applications.reference.DataHelper;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgGroup;
import com.mibevo.core.multiplexor.CoreIOException;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorListener;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.network.CoreURLException;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.util.ByteArray;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * This is the container for the SC (screamer) Adapter to Core.
 * 
 */
public class SCAdapterTestListener implements SCConnectionListener
{	
	// singleton
	private static SCAdapterTestListener instance = null;
	
	private SCConnection scConnection = null;
	private Multiplexor mux   = null;
	private MyMuxListener mml = null;
	private MessageParser optionParser = new MessageParser();
	private OptionOrderParser orderParser;

	
	private StringBuilder sb = new StringBuilder(256);
	private int timeOutMillis = 1000;
	

	private static final String COREURL  = "scream://sc-host.example:4786";
	private static final String COREUSER = "sc-user";
	private static final String COREPASSWORD = "CHANGE_ME";
	
	private MessageParser parser = new MessageParser();
	private DataHelper refDataHelper = DataHelper.instance();
	
	/**
	 * Get the instance of this singleton
	 * @return SCAdapterTestListener
	 */
	public static SCAdapterTestListener getInstance()
	{
		// The first call builds the instance, and building it opens the connection and starts the
		// multiplexor. Later calls return that same object.
		if (instance == null)
			instance = new SCAdapterTestListener();
		return instance;
	}
	
	
	private SCAdapterTestListener()
	{
		// initialize the connection
		initializeConnection();
	}
	
	/**
	 * Initialize the SC connection
	 */
	private void initializeConnection()
	{
		// create a new orderParser with the Send to code of screamer (we don't care about this)
		orderParser = new OptionOrderParser("screamer");
		// keep all the reference data that arrives
		refDataHelper.setIgnore(false);
		
		String appPath = "SCConnection";
		try
		{
			// If the multiplexor cannot be built, setup stops here. No connection, commands or
			// timer are set up, and scConnection stays null, which status() checks for.
			mux = new Multiplexor(appPath);
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		
		// create the listener
		mml = new MyMuxListener(mux, this);
		
		// create the core command tree
		CommandTree tree = CommandTree.getRoot();

		// addCommands Options specific commands to the core command tree
		addCommands(tree);
		
		scConnection = new SCConnection(mux, tree, appPath);
		scConnection.setSCListener(this);
		
		scConnection.setRetryConnection(true);
		
		// After a drop the connection is retried every 5000 ms.
		scConnection.setRetryTime(5*1000);
		
		scConnection.setURL(new CoreURL(COREURL));
		scConnection.setLogin(COREUSER, COREPASSWORD);
		
		// open the core connection
		scConnection.open();
		
		// set a callback with the multiplexor
		mux.setTimeout(mml, timeOutMillis);
		// Started only after the connection is opened and the first timeout is registered.
		mux.start();
	}	


	/**
	 * onSCMessage() will be called by the SCConnection 
	 * anytime there is an inbound message from Options Screamer
	 * 
	 * @param msg message from Core
	 */
	@Override
	public void onSCMessage(ByteArray msg)
	{
		// Position and limit are saved because the group check below may move them. They are
		// restored before the option parser reads the same buffer.
		int pos = msg.position();
		int limit = msg.limit();

		parser.setBuffer(msg);
		// Group 82 messages go only to the reference data helper and are never treated as option
		// orders.
		if (parser.getMsgGroup()==MsgGroup.REFERENCE_DATA)
		{
			// The parser is reset before it is handed over, so the helper does not start where the
			// group lookup stopped.
			parser.reset();
			refDataHelper.parseMessage(parser);
			return;
		}
		// reset the position and the limit of the buffer
		msg.position(pos).limit(limit);
		
		optionParser.setBuffer(msg);
		OptionOrder incomingOrder = null;
		// Only type 20503 is acted on. Every other type is dropped, and so is a 20503 that parses
		// to null.
		short msgType = optionParser.getMsgType();
		switch (msgType)
		{
			// option trade persisted
			case 20503:
				incomingOrder = orderParser.parseOptionOrderMessage(optionParser);
				if (incomingOrder != null)
				{
					processTradePersistedMessage(incomingOrder);
				}
				break;
			default:
				break;	
		};
	}
	
	private void processTradePersistedMessage(OptionOrder optionOrder)
	{
		System.out.println("Received OptionOrder." +optionOrder.toString());
	}
	
	/**
	 * addCommands() adds to command hierarchy and registers 
	 * callbacks on the executed commands
	 * 
	 * @param tree
	 */
 	public void addCommands(CommandTree tree)
	{
 		// the core command Tree will call them execute method on these commands when the the command
 		// prompt is issued.  That method will send back the string representation back to the console
 		// for viewing
		tree.addCommand(new Command("status")
		{
			@Override
			public String execute(String[] args)
			{
				// The builder is shared with toString(), so it is cleared first. The returned
				// String is a separate copy.
				sb.setLength(0);
				SCAdapterTestListener.this.status(sb);
				return sb.toString();
			}
		});
		
		tree.addCommand(new Command("disconnect")
		{
			@Override
			public String execute(String[] args)
			{
				scConnection.stop(false);
				return "Disconnected";
			}
		});

		tree.addCommand(new Command("connect")
		{
			@Override
			public String execute(String[] args)
			{
				scConnection.open();
				return "Connected";
			}
		});
		
		tree.addCommand( new Command("clearSession")
		{
			@Override
			public String execute(String args[])
			{
				scConnection.clearSession();
				return "clearSession";
			}
		});
		
		tree.addCommand( new Command("setURL")
		{
			@Override
			public String execute(String args[])
			{
				
				
				// Exactly one argument is accepted. Anything else gets the usage text.
				if ( (args != null) && (args.length == 1))
				{

					CoreURL oldURL = null;
					CoreURL newURL = null;

					try
					{
						oldURL = scConnection.getURL();
						newURL = new CoreURL(args[0]);
						scConnection.setURL(newURL);
						return "URL changed from: " + oldURL.toString() + " to: " + newURL.toString();
					} catch (CoreURLException cue) {
						return "Invalid URL passed in: " + args[0];
					}
				} else {
					return "Usage: setURL <scream://hostname:port>";
				}
			}
		});
		
		tree.addCommand(new Command("setReadTimeout")
		{
			@Override
			public String execute(String[] args)
			{
				if ((args != null) && (args.length == 1))
				{
					try
					{
						int oldTimeout = timeOutMillis;
						// The argument is in seconds and is stored in milliseconds, so "3" becomes
						// 3000. The pending timer keeps its old value; the new one applies when
						// onTimeout next reschedules.
						timeOutMillis = Integer.parseInt(args[0]) * 1000;
						return "Timeout changed from: " + oldTimeout + " to: " + timeOutMillis;
					} 
					catch (NumberFormatException nfe)
					{
						return "Invalid number passed in as the read timeout: " + args[0];
					}
				} else
				{
					return "Usage: setReadTimeout <Number of Seconds before reading TC Queue>";
				}
			}
		});
		
		tree.addCommand(new Command("setDebug")
		{
			@Override
			public String execute(String[] args)
			{
				if ((args != null) && (args.length == 1))
				{
					try
					{
						// Boolean.parseBoolean yields true only for "true" in any case. Any other
						// word turns debug off.
						boolean debug = Boolean.parseBoolean(args[0]);
						Logger.DebugIsEnabled = debug;
						return "Debug set to " + debug;
					} 
					catch (NumberFormatException nfe)
					{
						return "setDebug failed";
					}
				} else
				{
					return "Usage: setDebug <true|false>";
				}
			}
		});
	}

	public void status(StringBuilder sb)
	{
		sb.append("  SCAdapterTestListener: ").append("\r\n");
		// The timeout is shown in milliseconds.
		sb.append("       Timeout: ").append(timeOutMillis).append("\r\n");
		sb.append("\r\n");
		
		if (scConnection != null)
			scConnection.status(sb);
	}
	
 	@Override
 	public String toString()
 	{
 		sb.setLength(0);
 		status(sb);
 		return sb.toString();
 	}
 	
 	
 	/**
 	 * handleSCInputQ() is called when the timeout on the multiplexor expires
 	 */
 	public void handleSCInputQ()
 	{
 		// the logic for performing the function when the timer expires
 		// will go here!
 	}
 	
 	
 	/**
 	 * This class receives all the methods from the multiplexor
 	 * in this case we really only care about the onTimeout which allows us to 
 	 * perform some functionality in the handleSCInputQ() method
 	 */
 	private static class MyMuxListener implements MultiplexorListener
 	{
 		private Multiplexor mux;
 		/**
 		 * Back reference used to call handleSCInputQ() and to read the current timeOutMillis.
 		 */
 		private SCAdapterTestListener scAdapterListener;
 		
 		/**
 		 * Constructs a new MyMuxListener
 		 * @param mux
 		 */
 		public MyMuxListener(Multiplexor mux,SCAdapterTestListener listener)
 		{
 			this.scAdapterListener = listener;
 			this.mux = mux;
 		}
 		
		@Override
		public void onAccept(ServerSocketChannel channel)
		{
			// this will never get called because we will 
			// never be accepting connections as a server socket listener
		}

		@Override
		public void onConnect(SocketChannel channel)
		{
			// not needed - SCConnection handles the connections
		}

		@Override
		public void onRead(ReadableByteChannel channel) throws CoreIOException
		{
			// not used - SCConnection will handle the actual inbound traffic
		}

		@Override
		public void onReadTimeout(long timeNow)
		{
			// not used
		}

		@Override
		public void onTimeout(long timeNow)
		{
			// we want to call handle our own scheduling stuff
			scAdapterListener.handleSCInputQ();
			
			// reset the timer on the multiplexor to continue
			// the schedule
			mux.setTimeout(this, scAdapterListener.timeOutMillis);
		}

		@Override
		public void onWrite(WritableByteChannel channel) throws CoreIOException
		{
			// not used
		}
		
		@Override
		public void onCallback(long timeNow)
		{
			// for our purposes onCallback does the same thing as 
			// the onTimeout() callback
			scAdapterListener.handleSCInputQ();
		}
 	}

 	
 	public static void main(String args[])
 	{
 		// Creating the instance does all the setup: parser, multiplexor, commands and connection.
 		SCAdapterTestListener.getInstance();
 		System.out.println("SCAdapterTestListener started...");
 	}

	@Override
	public void onStartOfSession() {
	}


	@Override
	public void onEndOfSession() {
	}


	@Override
	public void onConnect() 
	{
	}


	@Override
	public void onConnectFailure() 
	{
	}


	@Override
	public void onLoginAccept() 
	{
	}


	@Override
	public void onLoginReject(byte reason) 
	{
	}


	@Override
	public void onRecovered() 
	{
	}
}
