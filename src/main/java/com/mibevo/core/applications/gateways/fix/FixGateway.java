package com.mibevo.core.applications.gateways.fix;

import com.mibevo.core.applications.BaseCoreApp;
import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.atdl.TagValuePair;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.FixStandardHeader;
import com.mibevo.core.fix.types.FixUTCTimestamp;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.multiplexor.MultiplexorAdapter;
import com.mibevo.core.multiplexor.MultiplexorListener;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.network.CoreURLException;
import com.mibevo.core.network.fix.FixServer;
import com.mibevo.core.network.fix.FixSessionListener;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.RefDataCurrencyPairService;
import com.mibevo.core.referencedata.EnvProperties;
import com.mibevo.core.referencedata.Gateways;
import com.mibevo.core.referencedata.UsiNamespace;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.mtf.MifidUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A bank gateway: a core application that sends the core orders addressed to it (core 100 = its
 * name) to its bank as FIX 4.4 over an initiator session, and publishes the bank's answers as core
 * messages. Subclasses write what their bank wants through the hooks below.
 *
 * <pre>
 * core order               FIX      bank's answer                  core reply
 * 20228 new order          D        8, ExecType 0                  20229 accepted
 * 20232 replace            G        8, ExecType 5                  20233 replaced
 * 20235 cancel             F        8, ExecType 4 or C             20236 cancelled
 * 20242 status             H        8, ExecType I or D             20243 status
 *                                   8, ExecType F, 1 or 2          20230 fill
 *                                   8, ExecType 8                  20231 rejected
 *                                   9                              20237 cancel rejected
 * </pre>
 *
 * A reply carries 4222 (the core id), 11 and 37, the report's fields under their FIX numbers (41,
 * 17, 150, 39, 20, 54, 55, 38, 64, 58, 434, 102, 103) and its execution: 32, 31, 14, 151, 6, 194
 * (spot rate), 195, 12, 13, 479, 30, 120, 1056, 119, 4670 (average spot rate), and 60 and 75 in
 * milliseconds. A core order that the gateway refuses, or cannot send, is answered at once with
 * 20231 (a new order) or 20237, its text in 58; it never reaches the bank. While the core bus
 * replays its session the gateway only rebuilds its orders and sends nothing.
 *
 * FIX URL: fix://host:port?senderCompId=..&amp;targetCompId=..[&amp;hbInterval=30&amp;Username=..&amp;Password=..].
 * Typed commands: configure &lt;fix-url&gt;, start (logs on, and again 5 seconds after the
 * session drops), stop (logs out).
 */
public abstract class FixGateway extends BaseCoreApp implements FixSessionListener {

	public static final short NEW_ORDER = 20228;
	public static final short ACCEPTED = 20229;
	public static final short FILL = 20230;
	public static final short REJECTED = 20231;
	public static final short REPLACE = 20232;
	public static final short REPLACED = 20233;
	public static final short CANCEL = 20235;
	public static final short CANCELLED = 20236;
	public static final short CANCEL_REJECTED = 20237;
	public static final short STATUS = 20242;
	public static final short STATUS_REPLY = 20243;
	private static final short AVG_SPOT_RATE = 4670;
	private static final int RECONNECT_MS = 5000;

	/** Set by gateways that write the party group (453) themselves. */
	protected boolean isPartyGroup;
	/** The live version of each order, by core id; a replace takes its place once the bank confirms it. */
	protected final Map<Long, Order> coreOrderMap = new HashMap<>();
	/** Shared scratch text: no hook may expect it to hold its text across another hook. */
	protected final StringBuilder sb = new StringBuilder(256);
	protected final FixUTCTimestamp atdlTS = new FixUTCTimestamp(false);
	protected final TimeZone nyTimeZone = FixUTCTimestamp.getLocalTimeZone();
	/** MiFID values to send: internal tag (4810 venue, 4694 customer LEI) to the bank's tag. */
	protected final HashMap<Short, Short> mifidMap = new HashMap<>();
	protected final CurrencyPairService pairSvc = RefDataCurrencyPairService.getInstance();

	private final SupportProductType productType;
	private final FixServer fix;
	private final FixMsgBuilder fb = new FixMsgBuilder(1024, true);
	private final FixMsgParser fmp = new FixMsgParser();
	private final MessageParser parser = new MessageParser();
	private final MessageBuilder mb;
	/** Every order version sent, by its ClOrdID. */
	private final Map<String, Order> sentOrders = new HashMap<>();
	/** The report being answered: its fields other than the execution's, and its execution. */
	private final Map<Short, String> report = new LinkedHashMap<>();
	private Execution reportExec = new Execution();
	private CoreURL url;
	private boolean wanted;
	private boolean testRequestSent;
	private boolean resendRequested;
	private boolean ignoreTradeDate;

	private final MultiplexorListener reconnect = new MultiplexorAdapter() {
		@Override
		public void onTimeout(long timeNow) {
			if (wanted)
				fix.connect();
		}
	};

	protected FixGateway(Multiplexor mux, CommandTree cmds, String name, SupportProductType productType) {
		super(mux, cmds, name);
		this.productType = productType;
		mb = new MessageBuilder(name);
		try {
			fix = new FixServer(this, true, mux, cmds, name);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		EnvProperties.instance().setIgnore(false);
		UsiNamespace.instance().setIgnore(false);
		addCommands(cmds);
	}

	protected FixGateway(Multiplexor mux, CommandTree cmds, String name) {
		this(mux, cmds, name, SupportProductType.RestedOrders);
	}

	public void addCommands(CommandTree cmds) {
		cmds.addCommand(new Command("configure") {
			@Override
			public String execute(String[] args) {
				if (args == null || args.length < 1)
					return "ERROR: usage configure fix://host:port?senderCompId=<id>&targetCompId=<id>[&hbInterval=<s>]";
				try {
					CoreURL next = new CoreURL(args[0]);
					if (next.getParameter("senderCompId") == null || next.getParameter("targetCompId") == null)
						return "ERROR: the URL needs senderCompId and targetCompId: " + args[0];
					fix.setURL(next);
					url = next;
				} catch (CoreURLException | NumberFormatException e) {
					return "Invalid URL passed in: " + args[0];
				}
				return FixGateway.this.getName() + " FIX URL set to " + url.getHost() + ":" + url.getPort();
			}
		});
		cmds.addCommand(new Command("start") {
			@Override
			public String execute(String[] args) {
				if (url == null)
					return "ERROR: no FIX URL, configure one first";
				wanted = true;
				fix.connect();
				return "Logging on to " + fix.getTargetCompID() + " at " + url.getHost() + ":" + url.getPort();
			}
		});
		cmds.addCommand(new Command("stop") {
			@Override
			public String execute(String[] args) {
				wanted = false;
				FixGateway.this.mux.cancelTimeout(reconnect);
				if (fix.isLoggedIn()) {
					sendSession("5", (short) 58, "stopped");
					fix.logoff();
				} else {
					fix.stop(true);
				}
				return "FIX session stopped";
			}
		});
	}

	// ---- the FIX session

	@Override
	public void onConnected() {
		if (!wanted) {
			fix.stop(true);
			return;
		}
		testRequestSent = false;
		resendRequested = false;
		header("A");
		fb.putByte((short) 98, (byte) '0');
		fb.putInt((short) 108, fix.getHeartBeatInterval());
		if (fix.getUsername() != null)
			fb.putString((short) 553, fix.getUsername());
		if (fix.getPassword() != null)
			fb.putString((short) 554, fix.getPassword());
		send();
	}

	@Override
	public void onDisconnected() {
		if (wanted)
			mux.setTimeout(reconnect, RECONNECT_MS);
	}

	@Override
	public void onLogout() {
		Logger.event(getName(), "logged out of", fix.getTargetCompID());
	}

	@Override
	public void onMessageSent() {
		fix.scheduleHeartBeat();
	}

	@Override
	public void onHeartBeatTimeout() {
		sendSession("0", (short) 112, null);
	}

	@Override
	public void onReadTimeout() {
		if (fix.isLoggedIn() && !testRequestSent) {
			testRequestSent = true;
			sendSession("1", (short) 112, "T" + fix.getOutboundSequenceNumber());
		} else {
			Logger.error(getName(), "no answer from", fix.getTargetCompID(), ", dropping the session");
			fix.logoff();
		}
	}

	@Override
	public void onFIXMessageReceived(ByteArray msg) {
		try {
			fmp.init(msg);
			FixStandardHeader header = new FixStandardHeader().read(fmp);
			fmp.markTag();
			testRequestSent = false;
			if (!inSequence(header))
				return;
			switch (header.msgType) {
			case "A":
				fix.setLoggedIn(true);
				fix.setReadTimeout(fix.getHeartBeatInterval());
				fix.scheduleHeartBeat();
				Logger.event(getName(), productType, "logged on to", fix.getTargetCompID());
				break;
			case "1":
				sendSession("0", (short) 112, fmp.getValueFor((short) 112));
				break;
			case "2":
				fix.resendMessages(Integer.parseInt(fmp.getValueFor((short) 7)), Integer.parseInt(fmp.getValueFor((short) 16)));
				break;
			case "3":
				Logger.error(getName(), "message", fmp.getValueFor((short) 45), "refused by the bank:", fmp.getValueFor((short) 58));
				break;
			case "5":
				if (wanted)
					sendSession("5", (short) 58, null);
				fix.logoff();
				break;
			case "8":
				onExecutionReport(header);
				break;
			case "9":
				onCancelReject(header);
				break;
			default:
			}
		} catch (Exception e) {
			Logger.error(getName(), "FIX message not handled", e);
		}
	}

	/**
	 * Checks MsgSeqNum: one too high is answered with a ResendRequest and dropped (it comes again),
	 * one too low ends the session unless it is a possible duplicate. A SequenceReset sets the next
	 * number; as a gap fill it must be in sequence itself.
	 * @return whether the message is to be handled
	 */
	private boolean inSequence(FixStandardHeader header) throws Exception {
		int expected = fix.getInboundSequenceNumber();
		boolean reset = "4".equals(header.msgType) && !"Y".equals(fmp.getValueFor((short) 123));
		if (!reset && header.msgSeqNo < expected) {
			if (!header.possDup) {
				sendSession("5", (short) 58, "MsgSeqNum too low, expecting " + expected);
				fix.logoff();
			}
			return false;
		}
		if (!reset && header.msgSeqNo > expected) {
			if (!resendRequested) {
				header("2");
				fb.putInt((short) 7, expected);
				fb.putInt((short) 16, fix.getResendRequestMax());
				send();
				fix.setInResendRequest(true);
				resendRequested = true;
			}
			return false;
		}
		resendRequested = false;
		fix.setInResendRequest(false);
		if ("4".equals(header.msgType)) {
			fix.setInboundSequenceNumber(Integer.parseInt(fmp.getValueFor((short) 36)) - 1);
			return false;
		}
		fix.setInboundSequenceNumber(header.msgSeqNo);
		return true;
	}

	private void header(String msgType) {
		fb.clear();
		fb.putString((short) 35, msgType);
		fb.putString((short) 49, fix.getSenderCompID());
		fb.putString((short) 56, fix.getTargetCompID());
		fb.putInt((short) 34, fix.getOutboundSequenceNumber());
		fb.putTime((short) 52, System.currentTimeMillis());
	}

	private void send() {
		fix.addMessage(fb.frameMessage(fix.getFIXVersion()));
	}

	private void sendSession(String msgType, short tag, String value) {
		header(msgType);
		if (value != null)
			fb.putString(tag, value);
		send();
	}

	// ---- core orders to FIX

	@Override
	protected void onCoreMessage(ByteArray msg, boolean isOurs) {
		parser.setBuffer(msg);
		short type = parser.getMsgType();
		if ((type == NEW_ORDER || type == REPLACE || type == CANCEL || type == STATUS)
				&& getName().equals(parser.getValueString((short) 100)))
			onOrder(type, isCaughtUp());
		else if (isOurs && !isCaughtUp() && (type == ACCEPTED || type == REPLACED))
			onOwnReply(type);
	}

	/**
	 * A reply of this gateway, replayed: the order version it names takes the bank's OrderID and
	 * is confirmed, as when the bank's report came.
	 */
	private void onOwnReply(short type) {
		Order order = sentOrders.get(parser.getValueString((short) 11));
		if (order == null)
			return;
		order.orderId = parser.getValueString((short) 37);
		onConfirmed(order, type == REPLACED);
	}

	/** The bank took the order version: it is no longer pending, and a replace is the order's live version. */
	private void onConfirmed(Order order, boolean replaced) {
		if (!replaced) {
			order.isPendingNew = false;
		} else {
			order.isPendingReplace = false;
			coreOrderMap.put(order.order_core_id, order);
		}
	}

	private void onOrder(short type, boolean live) {
		Order order = new Order();
		try {
			order.order_core_id = Long.parseLong(parser.getValueString((short) 4222).trim());
			if (type == NEW_ORDER) {
				order.isPendingNew = true;
			} else {
				Order known = coreOrderMap.get(order.order_core_id);
				if (known == null) {
					if (live)
						refuse(type, order, "Unknown order " + order.order_core_id);
					return;
				}
				order = type == STATUS ? known : known.copy();
				if (type != STATUS)
					order.origClordId = known.clordId;
				order.isPendingReplace = type == REPLACE;
			}
			initializeOrder(order, parser, type == REPLACE, type != STATUS);
			String error = type == NEW_ORDER || type == REPLACE ? validateOrder(order) : null;
			if (error == null && live && !fix.isLoggedIn())
				error = "Not logged on to " + fix.getTargetCompID();
			if (error != null) {
				if (live)
					refuse(type, order, error);
				return;
			}
			if (live) {
				fix.addMessage(writeFix(type, order));
				Logger.event(getName(), "sent", type, order.clordId);
			}
			sentOrders.put(order.clordId, order);
			if (type == NEW_ORDER)
				coreOrderMap.put(order.order_core_id, order);
		} catch (Exception e) {
			Logger.error(getName(), "core order", type, "not sent", e);
			if (live)
				refuse(type, order, String.valueOf(e.getMessage()));
		}
	}

	private ByteArray writeFix(short type, Order order) {
		header(type == NEW_ORDER ? "D" : type == REPLACE ? "G" : type == CANCEL ? "F" : "H");
		addFIXHeader(order, fb);
		if (type == NEW_ORDER)
			makeNewOrderSingle(order, parser, fb);
		else if (type == REPLACE)
			makeReplaceRequest(order, parser, fb);
		else if (type == CANCEL)
			makeCancelRequest(order, parser, fb);
		else
			makeStatusRequest(order, parser, fb);
		return fb.frameMessage(fix.getFIXVersion());
	}

	private void refuse(short type, Order order, String text) {
		report.clear();
		reportExec = new Execution();
		if (type == REPLACE || type == CANCEL)
			report.put((short) 434, type == REPLACE ? "2" : "1");
		report.put((short) 58, text);
		sendMessage(finish(startCoreMessage(type == NEW_ORDER ? REJECTED : CANCEL_REJECTED), order));
		Logger.event(getName(), "refused", type, order.order_core_id, text);
	}

	/**
	 * Fills the order from a core order message: the fields it holds, a new ClOrdID (revision 0,
	 * then one more each time) when asked, its ATDL parameters (core 26010), or those that a fixing
	 * order is emulated with, which initializeOrderFromATDLTags then reads.
	 */
	public void initializeOrder(Order order, MessageParser parser, boolean isModification, boolean genClOrdId) throws Exception {
		String atdl = order.read(parser, isModification);
		if (genClOrdId) {
			order.revisionNum = order.clordId == null ? 0 : order.revisionNum + 1;
			order.clordId = generateFIXOrderId(order.order_core_id, order.revisionNum);
		}
		if (atdl != null)
			order.atdlTags = createATDLParameters(atdl);
		if (order.isFixingOrder()) {
			String fixingData = getFixingParameters(order);
			ATDLParameters fixing = fixingData != null ? emulateFixingOrder(order.getFixingDate(), fixingData) : null;
			if (fixing != null)
				order.atdlTags = fixing;
		}
		if (order.atdlTags != null)
			initializeOrderFromATDLTags(order, order.atdlTags, isModification);
	}

	/** The fixing as the bank wants it, or null: the order is then sent as it is. */
	protected String getFixingParameters(Order order) {
		return null;
	}

	/** The ATDL parameters that carry a fixing order, or null. */
	protected ATDLParameters emulateFixingOrder(String fixingDate, String fixingData) throws Exception {
		return null;
	}

	protected void initializeOrderFromATDLTags(Order order, ATDLParameters atdlTags, boolean isModification) throws Exception {
	}

	/** @return the text that the order is refused with, or null */
	protected String validateOrder(Order order) {
		return order.atdlTags != null ? validateATDLTags(order, order.atdlTags) : null;
	}

	protected String validateATDLTags(Order order, ATDLParameters atdlTags) {
		return null;
	}

	/** The header fields after SendingTime (52): SenderSubID (50), the customer. */
	protected void addFIXHeader(Order order, FixMsgBuilder fb) {
		if (order.custName != null)
			fb.putString((short) 50, order.custName);
	}

	protected void makeNewOrderSingle(Order order, MessageParser parser, FixMsgBuilder fb) {
		writeOrder(false, order, fb);
	}

	protected void makeReplaceRequest(Order order, MessageParser parser, FixMsgBuilder fb) {
		writeOrder(true, order, fb);
	}

	protected void makeCancelRequest(Order order, MessageParser parser, FixMsgBuilder fb) {
		fb.putString((short) 11, order.clordId);
		fb.putString((short) 41, order.origClordId);
		if (order.orderId != null)
			fb.putString((short) 37, order.orderId);
		fb.putString((short) 55, order.getSymbol());
		fb.putByte((short) 54, order.getFixSide());
		if (order.ordQty != null)
			fb.putString((short) 38, order.ordQty.toString());
		fb.putTime((short) 60, System.currentTimeMillis());
	}

	protected void makeStatusRequest(Order order, MessageParser parser, FixMsgBuilder fb) {
		fb.putString((short) 11, order.clordId);
		if (order.orderId != null)
			fb.putString((short) 37, order.orderId);
		fb.putString((short) 55, order.getSymbol());
		fb.putByte((short) 54, order.getFixSide());
	}

	/** The body of a D, or of a G with OrigClOrdID. */
	private void writeOrder(boolean isModification, Order order, FixMsgBuilder fb) {
		fb.putString((short) 11, order.clordId);
		if (isModification)
			fb.putString((short) 41, order.origClordId);
		setAccountTag(order, fb);
		if (order.handlingInst != 0)
			fb.putByte((short) 21, order.handlingInst);
		fb.putString((short) 55, order.getSymbol());
		fb.putByte((short) 54, order.getFixSide());
		if (order.ordQty != null)
			fb.putString((short) 38, order.ordQty.toString());
		fb.putTime((short) 60, System.currentTimeMillis());
		translateCoreOrdType((short) 40, order, fb);
		if (order.price != null)
			fb.putString((short) 44, order.price.toString());
		if (order.stopPrice != null)
			fb.putString((short) 99, order.stopPrice.toString());
		if (isMtfEnabled() && !isPartyGroup)
			enrichFixWithTags(order, fb, mifidMap);
		try {
			processATDLTags(isModification, order, fb);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid ATDL parameters: " + e.getMessage(), e);
		}
		// TimeInForce and ExpireTime are left to a gateway that writes them itself.
		if (order.tif != 0 && !fb.contains((short) 59))
			fb.putByte((short) 59, order.tif);
		if (order.isGTDOrder() && order.expireTime > 0 && !fb.contains((short) 126))
			fb.putTime((short) 126, order.expireTime);
	}

	protected void setAccountTag(Order order, FixMsgBuilder fb) {
		if (order.accountMnemonic != null)
			fb.putString((short) 1, order.accountMnemonic);
	}

	/** OrdType: the core order type's FIX code, 1 market, 2 limit, 3 stop, 4 stop limit, P algo. */
	protected void translateCoreOrdType(short fixtag, Order order, FixMsgBuilder fb) {
		fb.putByte(fixtag, (byte) (order.isCoreMktOrder() ? '1' : order.isCoreLimitOrder() ? '2'
				: order.isCoreStopOrder() ? '3' : order.isCoreStopLimitOrder() ? '4' : 'P'));
	}

	/** Writes each ATDL parameter that addATDLField lets through, in order. */
	protected void processATDLTags(boolean isModification, Order order, FixMsgBuilder fb) throws Exception {
		if (order.atdlTags == null)
			return;
		for (TagValuePair tvp : order.atdlTags)
			if (addATDLField(isModification, tvp.getTag(), tvp.getValue()))
				fb.putString(tvp.getTag(), tvp.getValue());
	}

	protected boolean addATDLField(boolean isModification, short atdlFixTag, String atdlFixValue) {
		return true;
	}

	/** Writes NoPartyIDs (453) = n, after the MiFID values when MTF is on; n entries follow. */
	protected void enrichFixWithTagsForPartyGroup(Order order, FixMsgBuilder fb, int n) {
		if (isMtfEnabled())
			enrichFixWithTags(order, fb, mifidMap);
		fb.putInt((short) 453, n);
	}

	/** Writes the order's MiFID values (4810 venue, 4694 customer LEI) under the tags they map to. */
	public void enrichFixWithTags(Order order, FixMsgBuilder fb, HashMap<Short, Short> tagMap) {
		for (Map.Entry<Short, Short> e : tagMap.entrySet()) {
			String value = e.getKey() == 4694 ? order.customerLei
					: e.getKey() == 4810 && order.selectedVenue != null ? order.selectedVenue.getValue() : null;
			if (value != null)
				fb.putString(e.getValue(), value);
		}
	}

	/** Whether the bank is told of the order's allocations; the gateway's Gateways row is given. */
	protected boolean isTrackingAllocations(Gateways.Gateway gateway) {
		return true;
	}

	protected String generateFIXOrderId(long id, long revisionNum) {
		return id + "-" + revisionNum;
	}

	/** Takes the revision number from a ClOrdID that generateFIXOrderId made. */
	protected void decodeFIXOrderId(Order o, String clordid) {
		int i = clordid.lastIndexOf('-');
		if (i > 0)
			o.revisionNum = Long.parseLong(clordid.substring(i + 1));
	}

	protected ATDLParameters createATDLParameters(String atdl) throws Exception {
		return new ATDLParameters(atdl);
	}

	protected boolean isMtfEnabled() {
		return MifidUtil.isMTFEnabled();
	}

	/** The trade date (75) of the bank's reports is not taken. */
	protected void setIgnoreTradeDate(boolean ignore) {
		ignoreTradeDate = ignore;
	}

	/** The time of day of time in tz, on the day of date in tz. */
	protected long changeDateFromTime(long date, long time, TimeZone tz) {
		Calendar day = Calendar.getInstance(tz);
		Calendar clock = Calendar.getInstance(tz);
		day.setTimeInMillis(date);
		clock.setTimeInMillis(time);
		for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
			day.set(field, clock.get(field));
		return day.getTimeInMillis();
	}

	// ---- the bank's answers to core messages

	private void onExecutionReport(FixStandardHeader header) throws Exception {
		report.clear();
		Execution exec = reportExec = new Execution();
		while (fmp.hasNext()) {
			short tag = fmp.tag();
			switch (tag) {
			case 11: case 41: case 37: case 17: case 150: case 39: case 20: case 54: case 55: case 38: case 64: case 58:
				report.put(tag, fmp.valueAsString());
				break;
			case 32: exec.setLastQty(fmp.valueAsFXAPrice()); break;
			case 31: exec.setLastPx(fmp.valueAsFXAPrice()); break;
			case 14: exec.setCumQty(fmp.valueAsFXAPrice()); break;
			case 151: exec.setLeavesQty(fmp.valueAsFXAPrice()); break;
			case 6: exec.setAvgPx(fmp.valueAsFXAPrice()); break;
			case 60: exec.setTransactTime(atdlTS.parse(fmp.valueAsString())); break;
			case 75:
				if (ignoreTradeDate)
					fmp.skipValue();
				else
					exec.setTradeDate(atdlTS.parseDate(fmp.valueAsString()));
				break;
			default:
				if (!processOptionalExecReportField(tag, fmp, exec))
					fmp.skipValue();
			}
		}
		gatewayOveride(fmp, exec);
		Order order = findOrder();
		if (order == null)
			return;
		exec.setCoreId(order.order_core_id);
		if (exec.getLeavesQty() != null)
			order.leavesQty = exec.getLeavesQty();
		byte execType = code(150);
		byte kind = execType != 0 ? execType : code(39);
		ByteArray out;
		if (execType == 'D') {
			out = buildCoreExecutionRestatedOrder(header, fmp, order, startCoreMessage(STATUS_REPLY));
		} else {
			MessageBuilder m = execType != 0 ? convertToCoreMessage(order, execType)
					: convertToCoreMessage(order, code(20), code(39));
			if (m == null)
				return;
			if (kind == '8') {
				fmp.reset();
				processOrderReject(fmp, m);
			}
			out = buildCoreStatus(header, fmp, order, m);
		}
		if (kind == '0' || kind == '5')
			onConfirmed(order, kind == '5');
		sendMessage(out);
		Logger.event(getName(), "report", (char) kind, "for", order.clordId);
	}

	private void onCancelReject(FixStandardHeader header) throws Exception {
		report.clear();
		reportExec = new Execution();
		while (fmp.hasNext()) {
			short tag = fmp.tag();
			if (tag == 11 || tag == 41 || tag == 37 || tag == 39 || tag == 434 || tag == 58)
				report.put(tag, fmp.valueAsString());
			else
				fmp.skipValue();
		}
		Order order = findOrder();
		if (order == null)
			return;
		MessageBuilder m = startCoreMessage(CANCEL_REJECTED);
		fmp.reset();
		processCancelRejectReason(fmp, m);
		sendMessage(buildCoreStatus(header, fmp, order, m));
		Logger.event(getName(), "cancel reject for", order.clordId);
	}

	/** The order version that the report's ClOrdID (or else OrigClOrdID) names; it takes the bank's OrderID. */
	private Order findOrder() {
		String clOrdId = report.get((short) 11);
		Order order = clOrdId != null ? sentOrders.get(clOrdId) : null;
		if (order == null && report.get((short) 41) != null)
			order = sentOrders.get(report.get((short) 41));
		if (order == null) {
			Logger.error(getName(), "report for an order not sent:", clOrdId);
			return null;
		}
		decodeFIXOrderId(order, clOrdId != null ? clOrdId : order.clordId);
		if (report.get((short) 37) != null)
			order.orderId = report.get((short) 37);
		return order;
	}

	private byte code(int tag) {
		String value = report.get((short) tag);
		return value == null || value.isEmpty() ? 0 : (byte) value.charAt(0);
	}

	/** Reads an execution report field that the base does not; false leaves it to be skipped. */
	protected boolean processOptionalExecReportField(short tag, FixMsgParser fmp, Execution exec) throws Exception {
		return false;
	}

	/** Called after the report's fields are read, at a field boundary. */
	protected void gatewayOveride(FixMsgParser fmp, Execution exec) throws Exception {
	}

	/** The core reply to a report with this ExecType, or null for none. */
	protected MessageBuilder convertToCoreMessage(Order order, byte execType) throws Exception {
		switch (execType) {
		case '0':
			return startCoreMessage(ACCEPTED);
		case '5':
			return startCoreMessage(REPLACED);
		case '4':
		case 'C':
			return startCoreMessage(CANCELLED);
		case 'I':
			return startCoreMessage(STATUS_REPLY);
		case 'F':
		case '1':
		case '2':
			return startCoreMessage(FILL);
		case '8':
			return startCoreMessage(REJECTED);
		default:
			return null;
		}
	}

	/** The same for a report without ExecType: a new one (ExecTransType 0 or none) by its OrdStatus. */
	protected MessageBuilder convertToCoreMessage(Order order, byte execTransType, byte ordStatus) throws Exception {
		return execTransType == '0' || execTransType == 0 ? convertToCoreMessage(order, ordStatus) : null;
	}

	/** A restated order (ExecType D): a status reply. */
	protected ByteArray buildCoreExecutionRestatedOrder(FixStandardHeader header, FixMsgParser fmp, Order order, MessageBuilder mb)
			throws Exception {
		return buildCoreStatus(header, fmp, order, mb);
	}

	/** Puts the reject reason (103) of the report, read from its start. */
	protected void processOrderReject(FixMsgParser fmp, MessageBuilder mb) throws Exception {
		putCode(fmp, (short) 103, mb);
	}

	/** Puts the reason (102) of the cancel reject, read from its start. */
	protected void processCancelRejectReason(FixMsgParser fmp, MessageBuilder mb) throws Exception {
		putCode(fmp, (short) 102, mb);
	}

	private static void putCode(FixMsgParser fmp, short tag, MessageBuilder mb) throws Exception {
		while (fmp.hasNext()) {
			if (fmp.tag() == tag)
				mb.put(tag, fmp.valueAsInt());
			else
				fmp.skipValue();
		}
	}

	/** Takes a buffer and starts a core message of the type in it. */
	protected MessageBuilder startCoreMessage(short type) {
		mb.setBuffer(getByteArrayFromPool());
		mb.clear(type);
		return mb;
	}

	/** Puts the ids and the fields of the report just read after what mb holds, and finishes it. */
	protected ByteArray buildCoreStatus(FixStandardHeader header, FixMsgParser fmp, Order order, MessageBuilder mb)
			throws Exception {
		return finish(mb, order);
	}

	private ByteArray finish(MessageBuilder m, Order order) {
		m.put((short) 4222, order.order_core_id);
		m.put((short) 11, order.clordId);
		m.put((short) 37, order.orderId);
		for (Map.Entry<Short, String> f : report.entrySet())
			if (f.getKey() != 11 && f.getKey() != 37)
				m.put(f.getKey(), f.getValue());
		Execution e = reportExec;
		m.put((short) 32, e.getLastQty());
		m.put((short) 31, e.getLastPx());
		m.put((short) 14, e.getCumQty());
		m.put((short) 151, e.getLeavesQty());
		m.put((short) 6, e.getAvgPx());
		m.put((short) 194, e.getSpotRate());
		m.put((short) 195, e.getFowardPoints());
		m.put((short) 12, e.getCommissionAmount());
		if (e.getCommType() != 0)
			m.put((short) 13, String.valueOf((char) e.getCommType()));
		m.put((short) 479, e.getCommissionCurrency());
		m.put((short) 30, e.getLastMkt());
		m.put((short) 120, e.getSettlementCurrency());
		m.put((short) 1056, e.getContraTradeAmount());
		m.put((short) 119, e.getCumulativeContraQty());
		m.put(AVG_SPOT_RATE, e.getAvgSpotRate());
		if (e.getTransactTime() > 0)
			m.put((short) 60, e.getTransactTime());
		if (e.getTradeDate() > 0)
			m.put((short) 75, e.getTradeDate());
		m.finishAndFlip();
		return m.getBuffer();
	}
}
