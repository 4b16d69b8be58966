/*
 * Checks PTA/CAR option deals in three ways. A message processor reads back messages built by its
 * own order factory. A transformer rewrites an order into a provider's mnemonics taken from
 * reference data. A TC application relays bus messages to its connected clients. JUnit creates a
 * new instance for each test, so each test gets its own multiplexor, stopped afterwards; only the
 * TC tests start it along with a bus server.
 */
package com.mibevo.core.applications.options.tc;

import bus.ScreamServer;
import com.mibevo.core.applications.BaseCoreApp3;
import com.mibevo.core.applications.options.quoterouter.OptionRoutingResult;
import com.mibevo.core.applications.pta4car.PTA4CARMessageProcessor;
import com.mibevo.core.applications.reference.DataHelper;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.network.CoreURL;
import com.mibevo.core.oms2.pta.PTAOptionOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.oms2.pta.PTAOrderManager;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.*;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.referencedata.UserPreferences;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.collections.ByteArrayMsgPool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** PTA/CAR orders through their group-74 messages, the TC's mnemonic transformation, and the TC application. */
class TCPTACarTest {

	private final Multiplexor mux;

	TCPTACarTest() throws Exception {
		mux = new Multiplexor("tc-test");
	}

	@AfterEach
	void stop() {
		mux.stop();
	}

	/**
	 * Builds an order with one call structure whose single leg is allocated to two accounts, plus
	 * one hedge allocated to one account; the transformer test depends on that allocation layout.
	 */
	private static OptionOrder order(String client) {
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setMibevoId(5001);
		order.setClient(client);
		order.setUser("jane");
		order.setParticipantA(client);
		order.setExecutingProvider("BANKA");
		order.getPricingParams().setTradeDate(new DiscreteDate(20809));
		OptionStructure structure = order.addStructure();
		structure.setStrategy(OptionStrategy.CALL);
		OptionTrade leg = new OptionTrade("EUR", "USD");
		leg.setCall(true);
		leg.setNotionalAmount(new FXAPrice("1000000.00"));
		leg.setExpiry(new DiscreteDate(20899));
		leg.setDelivery(new DiscreteDate(20901));
		for (String account : new String[] { "ACME-1", "ACME-2" }) {
			OptionTrade.OptionAllocation a = leg.createAllocation();
			a.setAccount(account);
			leg.addOptionAllocation(a);
		}
		structure.addOption(leg);
		BaseTrade hedge = new BaseTrade("EUR", "USD");
		BaseTrade.Allocation a = hedge.createAllocation();
		a.setAccount("ACME-1");
		hedge.addAllocation(a);
		order.addHedgeTrade(hedge);
		return order;
	}

	private static MessageParser parser(ByteArray msg) {
		MessageParser p = new MessageParser();
		// Rewinds the buffer to position 0 before parsing, so a built message can be read from its
		// start.
		p.setBuffer(msg.position(0));
		return p;
	}

	private static void read(PTA4CARMessageProcessor processor, ByteArray msg, boolean isOurs) {
		MessageParser p = parser(msg);
		// Only isOurs varies between calls; the other processor flags are fixed.
		processor.onMessage(p, p.getMsgType(), p.getMsgGroup(), false, 0, true, isOurs, true);
	}

	@Test
	void aCarOrderBuiltByTheFactoryIsReadBackAsTheCurrentDeal() {
		PTA4CARMessageProcessor processor = new PTA4CARMessageProcessor("QR");
		PTAOrderFactory factory = processor.getOrderFactory();
		// The order and the original order differ in client, so a read-back shows which of the two
		// was sent.
		PTAOptionOrder pta = new PTAOptionOrder(9001, "BANKA", "jane", "QR@BANKA", order("ACME"), order("ACME-ORIG"));
		read(processor, factory.build(new MessageBuilder("PTA"), PTAOrderFactory.CAR_ORDER, pta, "joe", false)[0], false);

		PTAOrderManager manager = processor.getOrderManager();
		assertTrue(manager.getDealType().isOption());
		assertTrue(factory.isDoneParsing());
		// The manager's current deal id retrieves the order just read.
		PTAOptionOrder read = (PTAOptionOrder) manager.retrieveOrder(manager.getGtmsid());
		assertEquals(9001, read.getGtmsId());
		assertEquals("BANKA", read.getProvider());
		assertEquals("joe", read.getSenderId());
		assertEquals("QR@BANKA", read.getDestination());
		assertEquals(pta.getOrder().toString(), read.getOrder().toString());
		read.setIsCar(true);
		assertTrue(read.getOrder().IsCar());

		// the original order when asked; and the router's answer, a reject, reads back as the deal
		read(processor, factory.build(new MessageBuilder("PTA"), PTAOrderFactory.CAR_ORDER, pta, "joe", true)[0], false);
		assertEquals("ACME-ORIG", ((PTAOptionOrder) manager.retrieveOrder(9001)).getOrder().getClient());
		MessageBuilder b = new MessageBuilder("QR");
		// A router reply of type REJECTED, built from the same order, parses back to that order
		// with REJECT set to "true".
		b.reset(PTAOrderFactory.REJECTED);
		OptionRoutingResult result = new OptionRoutingResult();
		result.setOrder(pta.getOrder());
		OptionOrderParser.buildPTARoutingMessage(b, result, pta, true);
		b.finishAndFlip();
		MessageParser p = parser(b.getBuffer());
		assertEquals(pta.getOrder().toString(), ((PTAOptionOrder) factory.parse(p)).getOrder().toString());
		assertEquals("true", p.getValueString(PTAOrderFactory.REJECT));
	}

	@Test
	void aDealThatIsNotWholeOrIsOurOwnLeavesTheCurrentDeal() {
		PTA4CARMessageProcessor processor = new PTA4CARMessageProcessor("QR");
		PTAOrderFactory factory = processor.getOrderFactory();
		PTAOptionOrder pta = new PTAOptionOrder(9001, "BANKA", "jane", "QR@BANKA", order("ACME"), order("ACME"));
		read(processor, factory.build(new MessageBuilder("PTA"), PTAOrderFactory.CAR_ORDER, pta, "jane", false)[0], false);

		PTAOptionOrder other = new PTAOptionOrder(9002, "BANKA", "jane", "QR@BANKA", order("ACME"), order("ACME"));
		// A message flagged as our own is skipped, so the current deal stays 9001.
		read(processor, factory.build(new MessageBuilder("QR"), PTAOrderFactory.ROUTED, other, "jane", false)[0], true);
		assertEquals(9001, processor.getOrderManager().getGtmsid(), "own message skipped");

		// A CAR message carrying only an id leaves parsing unfinished and stores no order.
		MessageBuilder b = new MessageBuilder("PTA");
		b.reset(PTAOrderFactory.CAR_ORDER);
		b.put(PTAOrderFactory.GTMS_ID, 9003L);
		b.finishAndFlip();
		read(processor, b.getBuffer(), false);
		assertFalse(factory.isDoneParsing(), "an option deal without its order");
		assertNull(processor.getOrderManager().retrieveOrder(9003));

		// The same builder is reused to parse a spot deal from text; that deal finishes parsing
		// but is not an option deal.
		MsgTextParser.parse("19012 7400:L=9004|7401=SPOT", b);
		b.finishAndFlip();
		read(processor, b.getBuffer(), false);
		assertTrue(factory.isDoneParsing());
		assertFalse(processor.getOrderManager().getDealType().isOption());

		// clear forgets the stored orders, including 9001.
		processor.clear();
		assertNull(processor.getOrderManager().retrieveOrder(9001));
	}

	@Test
	void theTransformerPutsTheProvidersMnemonicsInTheOrder() throws Exception {
		// The transformer is a single shared instance, and its messages list collects each message
		// it produces.
		TCPTACarOptionMessageTransformer transformer = TCPTACarOptionMessageTransformer.getInstance();
		MessageBuilder b = new MessageBuilder("SCREAM");
		// Loads the provider's mappings for the user, the customer and one account; each row is
		// parsed from text into b and fed to DataHelper.
		for (String row : new String[] { "21040 5900=jane:BANKA|5901=jane.smith|5902=JSM",
				"21078 5900=BANKA:ACME|5901=Acme Corporation|5902=ACM", "21044 5900=BANKA:ACME-1|5901=ACME-FUND-1" }) {
			MsgTextParser.parse(row, b);
			b.finishAndFlip();
			assertNotNull(DataHelper.instance().parseMessage(b.getBuffer()), row);
		}
		PTAOptionOrder pta = new PTAOptionOrder(9001, null, "jane", "TC@BANKA", order("ACME"), order("ACME"));
		assertTrue(transformer.transformMessage(pta, new PTACarMessageObject(PTAOrderFactory.CAR_ORDER, "bob", false)));

		OptionOrder order = pta.getOrder();
		assertEquals("JSM", order.getUserMnemonic());
		assertEquals("ACM", order.getParticipantA());
		assertEquals("@ACM", order.getUser());
		// The mapped account is rewritten in both the option leg and the hedge, while ACME-2 has
		// no mapping and stays as it was.
		assertEquals("ACME-FUND-1", order.getStructure(0).getOption(0).getAllocations().get(0).getAccount());
		assertEquals("ACME-2", order.getStructure(0).getOption(0).getAllocations().get(1).getAccount(), "no mnemonic");
		assertEquals("ACME-FUND-1", order.getHedgeTrade(0).getAllocations().get(0).getAccount());
		// Only the current order is rewritten; the original order keeps its own participant.
		assertEquals("ACME", pta.getOriginalOrder().getParticipantA());
		assertEquals(1, transformer.messages.size());
		MessageParser p = parser(transformer.messages.get(0));
		assertEquals("bob", p.getValueString(TCPTACarMessageHelper.SENDER_SUB_ID));
		assertEquals(order.toString(), ((PTAOptionOrder) new PTAOrderFactory("TC").parse(p)).getOrder().toString());

		// With an empty provider and a destination that has no "@" part, the transform returns
		// false and leaves the order unchanged.
		PTAOptionOrder noProvider = new PTAOptionOrder(9002, "", "jane", "TC", order("ACME"), order("ACME"));
		assertFalse(transformer.transformMessage(noProvider, new PTACarMessageObject(PTAOrderFactory.CAR_ORDER, "bob", false)));
		assertEquals("ACME", noProvider.getOrder().getParticipantA());
	}

	/** A TC client: writes down "type sender 50=value" of each message, and "recovered". */
	private BlockingQueue<String> client(int port, String name) {
		// Each client has its own queue and parser, and only that client's listener uses them.
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		MessageParser parser = new MessageParser();
		BaseCoreApp3 client = new BaseCoreApp3(mux, CommandTree.getRoot(), name) {
			{
				refDataToTables = false; // the tables are the TC's, in this JVM
			}

			@Override
			protected void onCoreRecovered() {
				heard.add("recovered");
			}
		};
		client.setPacketListener((msg, isOurs) -> {
			parser.setBuffer(msg);
			// Each heard line is the type, the sender and tag 50; for example, "21116 TC jane".
			String line = parser.getMsgType() + " " + parser.getMsgSenderString() + " " + parser.getValueString((short) 50);
			// For group messages, four more tag values are appended in this fixed order.
			if (parser.getMsgGroup() == PTAOrderFactory.GROUP) // user, user mnemonic, customer, account
				for (short tag : new short[] { 6011, 6012, 6013, 6100 })
					line += " " + parser.getValueString(tag);
			heard.add(line);
		});
		mux.invokeLater(() -> client.connect(new CoreURL("scream://127.0.0.1:" + port), name, null));
		return heard;
	}

	private static String next(BlockingQueue<String> heard) throws InterruptedException {
		String s = heard.poll(5, TimeUnit.SECONDS);
		assertNotNull(s, "nothing heard");
		return s;
	}

	private ScreamServer bus;
	private BlockingQueue<String> jane, bob;

	/** The bus stand-in, a TC on it, and the TC clients jane and bob, recovered. */
	private void startTCWithClients() throws Exception {
		int busPort, tcPort;
		// Both free ports are learned together and their sockets are closed before the servers
		// bind them.
		try (ServerSocket s = new ServerSocket(0); ServerSocket t = new ServerSocket(0)) {
			busPort = s.getLocalPort();
			tcPort = t.getLocalPort();
		}
		bus = new ScreamServer(mux);
		bus.listen(new CoreURL("scream://127.0.0.1:" + busPort));
		// The TC runs its own local server for the clients and also joins the bus as a client
		// itself.
		TCApp tc = new TCApp(mux, CommandTree.getRoot(), "TC", new ByteArrayMsgPool());
		tc.startLocalServer(new CoreURL("scream://127.0.0.1:" + tcPort));
		mux.start();
		mux.invokeLater(() -> tc.connect(new CoreURL("scream://127.0.0.1:" + busPort), "TC", null));
		jane = client(tcPort, "jane");
		bob = client(tcPort, "bob");
		// Both clients must report recovery before a test publishes anything.
		assertEquals("recovered", next(jane));
		assertEquals("recovered", next(bob));
	}

	@Test
	void userPreferencesOnTheBusReachTheClientOfTheirUserOnly() throws Exception {
		startTCWithClients();
		mux.invokeLater(() -> bus.publishText("21116 50=jane|5840=theme=light"));
		// One user's preference reaches that user's client twice: first as a row sent by the TC,
		// then as the bus message.
		assertEquals("21116 TC jane", next(jane), "the row, from the table");
		assertEquals("21116 SCREAM jane", next(jane), "the message");
		mux.invokeLater(() -> bus.publishText("21115 50=bob|5840=theme=dark"));
		assertEquals("21116 TC bob", next(bob));
		assertEquals("21115 SCREAM bob", next(bob));
		// The other client hears nothing within 300 ms for a preference that is not its own.
		assertNull(jane.poll(300, TimeUnit.MILLISECONDS));
		assertEquals("theme=dark", UserPreferences.instance().get("bob").getPreferences());
	}

	@Test
	void aPTAOrderToTheTCReachesTheClientOfItsSenderInTheProvidersTerms() throws Exception {
		startTCWithClients();
		String order = "|6001:L=4301|6008=EUR|6009=USD|6010=ACME|6011=jane|6013=ACME|6037:I=20805|6050=CALL|6060=CALL"
				+ "|6061=ASK|6062=EUR|6063:F=1000000.00|6064:F=1.1050|6065=EUROPEAN|6066=VALUE|6068=NY10|6069:I=20836"
				+ "|6070:I=20838|6071=DELIVERY|6100=ACME-1|6101=ASK|6102:F=1000000.00";
		mux.invokeLater(() -> {
			bus.publishText("21040 5900=jane:BANKA|5901=jane.smith|5902=JSM");
			bus.publishText("21078 5900=BANKA:ACME|5901=Acme Corporation|5902=ACM");
			bus.publishText("21044 5900=BANKA:ACME-1|5901=ACME-FUND-1");
			bus.publishText("19012 7400:L=9101|7403=jane|7404=TC@BANKA" + order);
		});
		// The order reaches the sender's client with user, user mnemonic, customer and account all
		// in the provider's terms.
		assertEquals("19012 TC jane @ACM JSM ACM ACME-FUND-1", next(jane));
		mux.invokeLater(() -> bus.publishText("19012 7400:L=9102|7403=jane|7404=TC" + order));
		// When the destination names no provider, neither client hears anything.
		assertNull(jane.poll(300, TimeUnit.MILLISECONDS), "no provider");
		assertNull(bob.poll(10, TimeUnit.MILLISECONDS));
	}
}
