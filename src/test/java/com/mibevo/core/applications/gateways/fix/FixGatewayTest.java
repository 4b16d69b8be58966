package com.mibevo.core.applications.gateways.fix;

import bank.FixBank;
import bus.ScreamServer;
import com.mibevo.core.applications.BaseCoreApp;
import com.mibevo.core.applications.gateways.fix.barc.BARCFixGateway;
import com.mibevo.core.applications.gateways.fix.citi.CITIFixGateway;
import com.mibevo.core.applications.gateways.fix.nomura.NomuraFixGateway;
import com.mibevo.core.applications.gateways.fix.rbs.RBSFixGateway;
import com.mibevo.core.applications.gateways.fix.socgen.SGFixGateway;
import com.mibevo.core.applications.gateways.fix.tr.TRFixGateway;
import com.mibevo.core.applications.gateways.fix.ubs.UBSFixGateway;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.ByteArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** The bank gateways between the core bus stand-in and the bank stand-in, over loopback. */
class FixGatewayTest {

	private static final String ORDER = "|49=ACME|50=jane|1=ACME-1|55=EUR/USD|54=1|38:F=1000000|";
	private static final BlockingQueue<Map<Short, String>> replies = new LinkedBlockingQueue<>();
	private static Multiplexor busMux;
	private static ScreamServer bus;
	private static FixBank bank;
	private static int busPort;
	private static int bankPort;
	/** The gateway under test: replies of another, late, are not its. */
	private static String gatewayName;

	private Multiplexor mux;

	interface Gateway {
		FixGateway create(Multiplexor mux, CommandTree cmds, String name);
	}

	@BeforeAll
	static void standIns() throws Exception {
		busPort = freePort();
		bankPort = freePort();
		busMux = new Multiplexor("bus");
		bus = new ScreamServer(busMux);
		bus.listen(new CoreURL("scream://127.0.0.1:" + busPort));
		for (String refdata : new String[] { "21054 5770=GLOBAL_MIFID|5771=Y", "21068 5780=EUR|5781=Y",
				"21068 5780=USD|5781=Y", "21070 5790=EURUSD|5791=20261217", "21066 5900=EURUSD", "21021" })
			bus.publishText(refdata);
		busMux.start();
		BaseCoreApp listener = new BaseCoreApp(busMux, CommandTree.getRoot(), "LISTENER") {
			@Override
			protected void onCoreMessage(ByteArray msg, boolean isOurs) {
				MessageParser p = new MessageParser();
				p.setBuffer(msg);
				short type = p.getMsgType();
				if (type < 20229 || type > 20243 || type == 20232 || type == 20235 || type == 20242)
					return;
				Map<Short, String> m = new HashMap<>();
				m.put((short) 0, String.valueOf(type));
				m.put((short) -1, p.getMsgSenderString().trim());
				while (p.hasNext())
					m.put(p.nextTag(), p.valueAsString());
				replies.add(m);
			}
		};
		busMux.invokeLater(() -> listener.connect(new CoreURL("scream://127.0.0.1:" + busPort), "LISTENER", null));
		bank = new FixBank(bankPort, "BANK", FixBank.Mode.open);
		bank.start();
	}

	@AfterAll
	static void stopStandIns() {
		bank.stop();
		busMux.stop();
	}

	@AfterEach
	void stop() {
		mux.stop();
		bank.setMode(FixBank.Mode.open);
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts the gateway on the bus, as the launcher does, and logs it on to the bank. */
	private void start(Gateway gateway, String name) throws Exception {
		gatewayName = name;
		replies.clear();
		bank.received.clear();
		mux = new Multiplexor(name);
		FixGateway app = gateway.create(mux, CommandTree.getRoot(), name);
		mux.invokeLater(() -> app.connect(new CoreURL("scream://127.0.0.1:" + busPort), name, null));
		mux.start();
		assertEquals(name + " FIX URL set to 127.0.0.1:" + bankPort,
				command("configure fix://127.0.0.1:" + bankPort + "?senderCompId=" + name + "&targetCompId=BANK"));
		command("start");
		assertEquals("FIX.4.4:BANK->" + name, bank.logons.poll(5, TimeUnit.SECONDS));
		Session.lookupSession(new SessionID("FIX.4.4", "BANK", name)).generateTestRequest("up");
		assertEquals("up", next("0").getString(112), "answered once the gateway has the bank's logon");
		for (int i = 0; i < 50 && !app.isCaughtUp(); i++)
			Thread.sleep(100);
	}

	private String command(String line) throws Exception {
		CompletableFuture<String> reply = new CompletableFuture<>();
		mux.invokeLater(() -> reply.complete(CommandTree.getRoot().execute(line)));
		return reply.get(5, TimeUnit.SECONDS);
	}

	private static void publish(String text) {
		busMux.invokeLater(() -> bus.publishText(text));
	}

	private static Message next(String msgType) throws Exception {
		long until = System.currentTimeMillis() + 5000;
		for (Message m; (m = bank.received.poll(until - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (msgType.equals(m.getHeader().getString(35)))
				return m;
		return fail("no " + msgType + " at the bank");
	}

	private static Map<Short, String> reply(int type) throws InterruptedException {
		long until = System.currentTimeMillis() + 5000;
		for (Map<Short, String> m; (m = replies.poll(until - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;)
			if (String.valueOf(type).equals(m.get((short) 0)) && gatewayName.equals(m.get((short) -1)))
				return m;
		return fail("no core " + type);
	}

	/** The next message of the type that the bank received, as sent, fields joined with |. */
	private static String sent(String msgType) throws Exception {
		return next(msgType).toRawString().replace('\u0001', '|');
	}

	/** Publishes a new order for the gateway and returns the D that the bank received, as sent. */
	private static String newOrder(String gateway, long id, String fields) throws Exception {
		publish("20228 4222:L=" + id + "|100=" + gateway + ORDER + fields);
		return sent("D");
	}

	private static void assertHas(String fix, String... fields) {
		for (String f : fields)
			assertTrue(fix.contains("|" + f + "|"), f + " in " + fix);
	}

	/** Each field is in the message, and its tag once. */
	private static void assertOnce(String fix, String... fields) {
		assertHas(fix, fields);
		for (String f : fields)
			assertEquals(2, fix.split("\\|" + f.substring(0, f.indexOf('=') + 1), -1).length, f + " once in " + fix);
	}

	private static void assertRefused(long id, String text) throws InterruptedException {
		Map<Short, String> refused = reply(20231);
		assertEquals(String.valueOf(id), refused.get((short) 4222));
		assertEquals(text, refused.get((short) 58));
	}

	private static void assertNumber(String expected, Map<Short, String> m, int tag) {
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(m.get((short) tag))), tag + " in " + m);
	}

	@Test
	void ordersAndTheirAnswersGoBothWays() throws Exception {
		start(TRFixGateway::new, "TR1");
		bank.setMode(FixBank.Mode.fill);
		publish("20228 4222:L=7001|100=TR1" + ORDER + "40=2|59=0|44:F=1.1050");
		assertEquals("7001-0", reply(20229).get((short) 11));
		Map<Short, String> fill = reply(20230);
		assertEquals("7001", fill.get((short) 4222));
		assertEquals("F", fill.get((short) 150));
		assertNumber("1000000", fill, 32);
		assertNumber("1.1050", fill, 31);
		assertNumber("0", fill, 151);
		assertNumber("1105000", fill, 119);
		assertNumber("1.1050", fill, 4670);

		publish("20235 4222:L=7001|100=TR1");
		Map<Short, String> tooLate = reply(20237);
		assertEquals("7001-1", tooLate.get((short) 11));
		assertEquals("0", tooLate.get((short) 102));
		assertEquals("1", tooLate.get((short) 434));

		bank.setMode(FixBank.Mode.reject);
		publish("20228 4222:L=7002|100=TR1" + ORDER + "40=1");
		Map<Short, String> rejected = reply(20231);
		assertEquals("99", rejected.get((short) 103));
		assertEquals("rejected by the bank stand-in", rejected.get((short) 58));

		bank.setMode(FixBank.Mode.open);
		publish("20228 4222:L=7003|100=TR1" + ORDER + "40=2|59=0|44:F=1.1050");
		reply(20229);
		publish("20232 4222:L=7003|100=TR1|38:F=2000000|44:F=1.1");
		Map<Short, String> replaced = reply(20233);
		assertEquals("7003-1", replaced.get((short) 11));
		assertEquals("7003-0", replaced.get((short) 41));
		assertHas(sent("G"), "41=7003-0", "38=2000000", "44=1.1");
		publish("20235 4222:L=7003|100=TR1");
		Map<Short, String> cancelled = reply(20236);
		assertEquals("7003-2", cancelled.get((short) 11));
		assertEquals("7003-1", cancelled.get((short) 41));
	}

	@Test
	void barc() throws Exception {
		start(BARCFixGateway::new, "BARC");
		assertEquals("ERROR: usage addTagMappings <InternalTag>=<MappedTag>:<InternalTag>=<MappedTag>....",
				command("addTagMappings"));
		assertEquals("TagMap to use is :{4810=9810}", command("addTagMappings 4810=9810"));
		assertHas(newOrder("BARC", 101, "40=2|59=0|44:F=1.1050|63=SP|4810=MTF"), "50=ACME", "40=C", "21=2", "18=e",
				"847=1001", "957=1|958=level|959=8|960=1.1050", "167=FOR", "64=SP", "9810=MTF");
		assertHas(newOrder("BARC", 102, "40=3|59=6|126:L=1894708800000|99:F=1.0950"), "847=1002",
				"957=3|958=triggerSide|959=14|960=Leading|958=level|959=8|960=1.0950|958=endTime|959=19|960=20300115-12:00");
		publish("20228 4222:L=103|100=BARC" + ORDER + "40=4|44:F=1.1|99:F=1.09");
		assertRefused(103, "Stop Limit is not supported by venue.");
		String fixing = newOrder("BARC", 104, "40=P|4623=F|4790=20300115|4795=WMR|4791=16:00|4794=Europe/London");
		assertHas(fixing, "847=1010", "21=3", "957=2|958=name|959=14|960=WMR|958=time|959=19|960=20300115-16:00");
		assertFalse(fixing.contains("|59="), fixing);
	}

	@Test
	void citi() throws Exception {
		start(CITIFixGateway::new, "CITI");
		String d = newOrder("CITI", 201, "40=P|26010=26000=TWAP\\|26001=10\\|44=1.1\\|18=X\\|");
		assertHas(d, "40=2", "100=ALGO", "18=J X", "848=B=TWAP I=10 ", "44=1.1", "59=1",
				"453=4|448=ACME|452=13|448=jane|452=11|448=CITI|452=55|448=ACME-1|452=38|802=1|523=K1|803=26");
		assertFalse(d.contains("|1=ACME-1|"), d);
	}

	@Test
	void nomura() throws Exception {
		start(NomuraFixGateway::new, "NOMURA");
		assertHas(newOrder("NOMURA", 301, "40=2|59=0|44:F=1.1"), "11=301-0", "50=ACME", "1=ACME-1", "55=EUR/USD",
				"54=1", "38=1000000", "40=2", "44=1.1", "59=0");
	}

	@Test
	void rbs() throws Exception {
		start(RBSFixGateway::new, "RBS");
		assertHas(newOrder("RBS", 401, "40=2|59=0|44:F=1.1"), "386=1|336=RBSORDERS", "40=2", "44=1.1");
		publish("20228 4222:L=402|100=RBS" + ORDER + "40=2|59=1|44:F=1.1");
		assertRefused(402, "Unsupported Time in Force.");
		assertHas(newOrder("RBS", 403, "40=P|26010=20001=TWAP\\|957=1\\|958=TimeStep\\|959=1\\|960=30\\|"),
				"40=E", "20001=TWAP", "957=1|958=TimeStep|959=1|960=30000", "386=1|336=RBSORDERS");
	}

	@Test
	void socgen() throws Exception {
		start(SGFixGateway::new, "SG");
		publish("20228 4222:L=501|100=SG" + ORDER + "40=1");
		assertRefused(501, "Unsupported order type.");
		assertHas(newOrder("SG", 502, "40=2|59=0|44:F=1.1|63=SP|75:L=1894665600000"), "11=502_0", "40=E",
				"847=1001", "6215=SPOT", "64=SP", "75=20300115");
		assertHas(newOrder("SG", 503, "40=P|26010=847=1014\\|957=2\\|958=S\\|959=1\\|960=5\\|958=LP\\|959=14\\|960=A B\\|"),
				"40=E", "847=1014", "848=LP=A,B|S=5", "126=20261217-21:55:00.000");
		assertOnce(newOrder("SG", 504, "40=P|59=6|126:L=1894708800000|26010=847=1011\\|"), "59=6", "126=20261217-21:55:00.000");
	}

	@Test
	void tr() throws Exception {
		start(TRFixGateway::new, "TR");
		assertEquals("ERROR: usage setSendOnBehalfCompId <true|false>", command("setSendOnBehalfCompId"));
		assertEquals("setSendOnBehalfCompId has sendOnBehalfCompId set to true", command("setSendOnBehalfCompId true"));
		assertHas(newOrder("TR", 601, "40=4|59=0|44:F=1.1|99:F=1.09"), "115=ACME", "40=4", "44=1.1", "99=1.09");
		assertHas(newOrder("TR", 602, "40=P|4623=F|26010=916=20300115\\|957=4\\|958=FixingDate\\|959=1\\|960=20300115"
				+ "\\|958=StartTime\\|959=19\\|960=20240101-14:30:00\\|958=Series\\|959=14\\|960=WMR\\|958=Time\\|959=14\\|960=16:00\\|"),
				"40=E", "847=1003", "958=StartTime|959=19|960=20300115-14:30:00");
		assertOnce(newOrder("TR", 603, "40=P|54=2|38:F=1500000|26010=847=1011\\|59=0\\|916=20261218\\|957=1\\|958=StartTime"
				+ "\\|959=19\\|960=20261217-14:30:00\\|"), "40=E", "59=0", "847=1011");
	}

	@Test
	void aReplacedOrderIsCancelledAsReplacedAfterARestart() throws Exception {
		start(BARCFixGateway::new, "BARCR");
		publish("20228 4222:L=1020|100=BARCR" + ORDER + "40=2|59=0|44:F=1.1050|63=SP");
		reply(20229);
		publish("20232 4222:L=1020|100=BARCR|31009=joe|38:F=2000000|44:F=1.1000");
		assertEquals("1020-1", reply(20233).get((short) 11));
		mux.stop();
		Session bankSide = Session.lookupSession(new SessionID("FIX.4.4", "BANK", "BARCR"));
		for (int i = 0; i < 50 && bankSide.isLoggedOn(); i++)
			Thread.sleep(100);

		start(BARCFixGateway::new, "BARCR");
		publish("20235 4222:L=1020|100=BARCR");
		assertHas(sent("F"), "11=1020-2", "41=1020-1", "38=2000000");
		assertEquals("1020-2", reply(20236).get((short) 11));
	}

	@Test
	void ubs() throws Exception {
		start(UBSFixGateway::new, "UBS");
		assertHas(newOrder("UBS", 701, "40=2|59=0|44:F=1.1"), "40=2", "847=31001", "1=ACME-1",
				"453=2|448=ACME|447=D|452=13|448=jane|447=D|452=11");
		assertHas(newOrder("UBS", 702, "40=3|59=0|99:F=1.09"), "40=3", "847=30001");
	}
}
