/*
 * Runs a QuickFIX/J acceptor whose dynamic session provider makes a session for whichever CompID
 * logs on. fromApp routes each application message to newOrder or amend, which build replies
 * through report and send them on the session the message came from. Orders sit in one map keyed
 * by ClOrdID, shared by all sessions. The mode is volatile, so the typed mode command read on the
 * main thread takes effect for the acceptor's threads.
 */
package bank;

import quickfix.Application;
import quickfix.DataDictionary;
import quickfix.DefaultMessageFactory;
import quickfix.FieldNotFound;
import fixpeer.FixClient;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.mina.acceptor.DynamicAcceptorSessionProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the banks that the FIX gateways (FixGateway's subclasses) trade with: a FIX 4.4
 * acceptor built on QuickFIX/J that takes a logon from any gateway CompID at one port and answers
 * its orders with execution reports. A D is acknowledged (ExecType 0), then, by the mode, filled
 * at its price (44, else 99, else 1), left open, or rejected (ExecType 8 alone). A G is answered
 * with ExecType 5, an F with ExecType 4 and an H with ExecType I; a G or F for an order that is
 * done, or in reject mode, gets a cancel reject (35=9), and for an order never seen one with
 * CxlRejReason 1 and OrderID NONE.
 *
 * QuickFIX/J validates what it receives against its FIX44.xml, copied at start with the
 * StrategyParameters group (957: 958, 959, 960) added to D and G; unknown fields are let through,
 * and invalid messages are logged, not rejected.
 *
 * Usage: FixBank port [bankCompID [fill|open|reject]] (defaults BANK, fill). Typed commands:
 * mode fill|open|reject, exit.
 */
public class FixBank implements Application {

	public enum Mode {
		fill, open, reject
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HH:mm:ss.SSS");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	/** Every message received, parsed, in order. */
	public final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
	/** The SessionID of each logon, as text. */
	public final BlockingQueue<String> logons = new LinkedBlockingQueue<>();

	private final SocketAcceptor acceptor;
	private final Map<String, Order> orders = new ConcurrentHashMap<>();
	/**
	 * One counter numbers both OrderIDs and ExecIDs. The first D gets BANK-1, with ack ExecID
	 * BANK-1-2 and fill BANK-1-3, and the next D gets BANK-4.
	 */
	private final AtomicLong ids = new AtomicLong();
	private volatile Mode mode;

	private static class Order {
		String orderId;
		String symbol;
		char side;
		BigDecimal qty;
		BigDecimal cum = BigDecimal.ZERO;
		BigDecimal price;
		char status = '0';
	}

	public FixBank(int port, String compId, Mode mode) throws Exception {
		this.mode = mode;
		SessionID template = new SessionID("FIX.4.4", compId, "*");
		SessionSettings settings = new SessionSettings();
		settings.setString(template, "ConnectionType", "acceptor");
		settings.setString(template, "AcceptorTemplate", "Y");
		settings.setString(template, "SocketAcceptAddress", "127.0.0.1");
		settings.setLong(template, "SocketAcceptPort", port);
		settings.setString(template, "StartTime", "00:00:00");
		settings.setString(template, "EndTime", "00:00:00");
		settings.setString(template, "ResetOnLogon", "Y");
		settings.setString(template, "UseDataDictionary", "Y");
		settings.setString(template, "DataDictionary", dictionary());
		settings.setString(template, "ValidateFieldsOutOfOrder", "Y");
		settings.setString(template, "AllowUnknownMsgFields", "Y");
		settings.setString(template, "ValidateUserDefinedFields", "N");
		settings.setString(template, "RejectInvalidMessage", "N");
		MemoryStoreFactory store = new MemoryStoreFactory();
		LogFactory logs = id -> new FixClient.PrintingLog(null);
		DefaultMessageFactory messages = new DefaultMessageFactory();
		acceptor = new SocketAcceptor(this, store, settings, logs, messages);
		acceptor.setSessionProvider(new InetSocketAddress("127.0.0.1", port),
				new DynamicAcceptorSessionProvider(settings, template, this, store, logs, messages));
	}

	/** QuickFIX/J's FIX44.xml with the StrategyParameters group in D and G, written to a temporary file. */
	private static String dictionary() throws Exception {
		String xml;
		try (InputStream in = DataDictionary.class.getClassLoader().getResourceAsStream("FIX44.xml")) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String group = "<group name=\"NoStrategyParameters\" required=\"N\">"
				+ "<field name=\"StrategyParameterName\" required=\"N\"/>"
				+ "<field name=\"StrategyParameterType\" required=\"N\"/>"
				+ "<field name=\"StrategyParameterValue\" required=\"N\"/></group>";
		for (String m : new String[] { "msgtype=\"D\" msgcat=\"app\">", "msgtype=\"G\" msgcat=\"app\">" })
			xml = xml.replace(m, m + group);
		xml = xml.replace("<fields>", "<fields><field number=\"957\" name=\"NoStrategyParameters\" type=\"NUMINGROUP\"/>"
				+ "<field number=\"958\" name=\"StrategyParameterName\" type=\"STRING\"/>"
				+ "<field number=\"959\" name=\"StrategyParameterType\" type=\"INT\"/>"
				+ "<field number=\"960\" name=\"StrategyParameterValue\" type=\"STRING\"/>");
		Path file = Files.createTempFile("FIX44-bank", ".xml");
		file.toFile().deleteOnExit();
		Files.writeString(file, xml);
		return file.toString();
	}

	public void start() throws Exception {
		acceptor.start();
	}

	public void stop() {
		acceptor.stop(true);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public void fromApp(Message m, SessionID id) throws FieldNotFound {
		received.add(m);
		String type = m.getHeader().getString(35);
		if ("D".equals(type))
			newOrder(m, id);
		else if ("G".equals(type) || "F".equals(type))
			amend("G".equals(type), m, id);
		else if ("H".equals(type) && orders.containsKey(m.getString(11)))
			send(report(orders.get(m.getString(11)), m.getString(11), 'I'), id);
	}

	private void newOrder(Message m, SessionID id) throws FieldNotFound {
		Order o = new Order();
		o.orderId = "BANK-" + ids.incrementAndGet();
		o.symbol = m.getString(55);
		o.side = m.getChar(54);
		o.qty = m.getDecimal(38);
		o.price = m.isSetField(44) ? m.getDecimal(44) : m.isSetField(99) ? m.getDecimal(99) : BigDecimal.ONE;
		String clOrdId = m.getString(11);
		orders.put(clOrdId, o);
		if (mode == Mode.reject) {
			o.status = '8';
			Message r = report(o, clOrdId, '8');
			r.setInt(103, 99);
			r.setString(58, "rejected by the bank stand-in");
			send(r, id);
			return;
		}
		send(report(o, clOrdId, '0'), id);
		if (mode == Mode.fill) {
			o.cum = o.qty;
			o.status = '2';
			Message r = report(o, clOrdId, 'F');
			LocalDate today = LocalDate.now(ZoneOffset.UTC);
			r.setDecimal(32, o.qty);
			r.setDecimal(31, o.price);
			r.setDecimal(194, o.price);
			r.setDecimal(195, BigDecimal.ZERO);
			r.setDecimal(155, o.price);
			r.setString(120, o.symbol.substring(o.symbol.length() - 3));
			r.setDecimal(119, o.qty.multiply(o.price));
			r.setString(64, today.plusDays(2).format(DAY));
			r.setString(75, today.format(DAY));
			send(r, id);
		}
	}

	private void amend(boolean replace, Message m, SessionID id) throws FieldNotFound {
		String clOrdId = m.getString(11);
		Order o = orders.get(m.getString(41));
		if (o == null || mode == Mode.reject || o.status == '2' || o.status == '4' || o.status == '8') {
			Message r = new Message();
			r.getHeader().setString(35, "9");
			r.setString(37, o == null ? "NONE" : o.orderId);
			r.setString(11, clOrdId);
			r.setString(41, m.getString(41));
			r.setChar(39, o == null ? '8' : o.status);
			r.setChar(434, replace ? '2' : '1');
			r.setInt(102, o == null ? 1 : 0);
			r.setString(58, o == null ? "unknown order" : "too late");
			send(r, id);
			return;
		}
		// The new ClOrdID points to the same Order, so a later G or F may name either the first or
		// the new ClOrdID as OrigClOrdID.
		orders.put(clOrdId, o);
		if (replace) {
			if (m.isSetField(38))
				o.qty = m.getDecimal(38);
			if (m.isSetField(44))
				o.price = m.getDecimal(44);
		} else {
			o.status = '4';
		}
		Message r = report(o, clOrdId, replace ? '5' : '4');
		r.setString(41, m.getString(41));
		send(r, id);
	}

	private Message report(Order o, String clOrdId, char execType) {
		Message r = new Message();
		r.getHeader().setString(35, "8");
		r.setString(37, o.orderId);
		r.setString(17, o.orderId + "-" + ids.incrementAndGet());
		r.setString(11, clOrdId);
		r.setChar(150, execType);
		r.setChar(39, o.status);
		r.setString(55, o.symbol);
		r.setChar(54, o.side);
		r.setDecimal(38, o.qty);
		r.setDecimal(14, o.cum);
		// LeavesQty is the open remainder only while the status is 0, which a replace keeps. A
		// filled, canceled or rejected order reports zero.
		r.setDecimal(151, o.status == '0' ? o.qty.subtract(o.cum) : BigDecimal.ZERO);
		r.setDecimal(6, o.cum.signum() > 0 ? o.price : BigDecimal.ZERO);
		r.setString(60, ZonedDateTime.now(ZoneOffset.UTC).format(TIME));
		return r;
	}

	private static void send(Message m, SessionID id) {
		Session.lookupSession(id).send(m);
	}

	@Override
	public void onCreate(SessionID id) {
	}

	@Override
	public void onLogon(SessionID id) {
		logons.add(id.toString());
		System.out.println("LOGGED ON " + id);
	}

	@Override
	public void onLogout(SessionID id) {
		System.out.println("LOGGED OUT " + id);
	}

	@Override
	public void toAdmin(Message message, SessionID id) {
	}

	@Override
	public void fromAdmin(Message message, SessionID id) {
		received.add(message);
	}

	@Override
	public void toApp(Message message, SessionID id) {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: FixBank port [bankCompID [fill|open|reject]]");
			return;
		}
		FixBank bank = new FixBank(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "BANK",
				args.length > 2 ? Mode.valueOf(args[2]) : Mode.fill);
		bank.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			try {
				if (w[0].equals("mode") && w.length > 1) {
					bank.setMode(Mode.valueOf(w[1]));
					System.out.println("mode " + w[1]);
				} else if (w[0].equals("exit")) {
					bank.stop();
					return;
				} else if (!w[0].isEmpty()) {
					System.out.println("Commands: mode fill|open|reject, exit");
				}
			} catch (IllegalArgumentException e) {
				System.out.println("Commands: mode fill|open|reject, exit");
			}
		}
	}
}
