/*
 * Tests the options database helpers against a PostgreSQL schema made for the run. createSchema
 * parses the reference data into in-memory tables through DataHelper, creates schema t17 and runs
 * the schema file on it. dropSchema removes the schema at the end. Each test inserts rows with
 * plain SQL, gets a statement from a helper's prepare method, runs or binds it through the
 * matching helper method, and checks the result by its toString or by reading rows back. The tests
 * use separate id ranges (1000s to 6000s) because they share the same tables.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.applications.reference.DataHelper;
import com.mibevo.core.busutils.MakerTaker;
import com.mibevo.core.data.DBWorkUnit;
import com.mibevo.core.data.DatabaseDataSource;
import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.data.LoggableSelectStatement;
import com.mibevo.core.data.TestSchema;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgTextParser;
import com.mibevo.core.oms2.*;
import com.mibevo.core.oms2.helpers.TicketHelper;
import com.mibevo.core.oms2.managers.TradingManager;
import com.mibevo.core.oms2.types.DealType;
import com.mibevo.core.oms2.types.OrderType;
import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.options.*;
import com.mibevo.core.options.event.OptionEventType;
import com.mibevo.core.referencedata.Gateways;
import com.mibevo.core.referencedata.OptionCurrencyPairs;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.core.search.criterion.MakerOrTakerCriterion;
import com.mibevo.core.search.criterion.TradeIdCriterion;
import com.mibevo.core.search.db.DBSchema;
import com.mibevo.core.search.db.DBSearchCriteria;
import com.mibevo.core.search.jdbc.cash.GtmsIdDBCriterion;
import com.mibevo.core.search.jdbc.options.MakerOrTakerDBCriterion;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Operator;
import com.mibevo.regulatory.enums.RegVenue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The options database helpers on the local PostgreSQL, in a schema of this run made by the
 * schema file.
 */
class OptionDatabaseHelpersTest {

	/**
	 * One connection shared by every test, opened on the schema created for this class.
	 */
	private static Connection conn;

	@BeforeAll
	static void createSchema() throws Exception {
		// The flag is set on these three reference tables before any reference line is parsed.
		for (var table : List.of(Providers.instance(), OptionCurrencyPairs.instance(), Gateways.instance()))
			table.setIgnore(false);
		// Each line is parsed locally into a message and handed to DataHelper, with no bus
		// involved.
		for (String line : Files.readAllLines(Paths.get("stubs/refdata.txt")))
			if (!line.isBlank() && !line.startsWith("#")) {
				MessageBuilder b = new MessageBuilder("test");
				MsgTextParser.parse(line, b);
				b.finishAndFlip();
				MessageParser p = new MessageParser();
				p.setBuffer(b.getBuffer());
				DataHelper.instance().parseMessage(p);
			}
		// The schema must exist before the schema file's statements run on it.
		conn = TestSchema.create("t17");
		exec(TestSchema.schemaFile());
	}

	@AfterAll
	static void dropSchema() throws SQLException {
		TestSchema.drop(conn);
	}

	private static void exec(String... sql) throws SQLException {
		// Runs the statements in the given order. The first one that fails throws, and the rest
		// are not run.
		for (String s : sql)
			conn.createStatement().execute(s);
	}

	private static List<String> rows(String sql) throws SQLException {
		return TestSchema.rows(conn, sql);
	}

	/**
	 * Reads a yyyyMMdd string such as "20270118" with the basic ISO date format.
	 */
	private static DiscreteDate day(String yyyyMMdd) {
		return new DiscreteDate(LocalDate.parse(yyyyMMdd, java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
	}

	@Test
	void mainPrintsTheJoinedSelectThatRunsOnTheSchema() throws Exception {
		// System.out is restored in finally, so a failing main cannot leave output captured for
		// the rest of the run.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			OptionOMSTradeDBHelper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String select = printed.toString().trim();
		assertTrue(select.startsWith("SELECT W.OPTION_TRADE_ID AS W_OPTION_TRADE_ID"), select);
		assertTrue(select.endsWith("FROM  OPTION_TRADES W, OPTION_LEGS OL, OPTION_REQUIREMENTS S"), select);
		// WHERE 1 = 0 runs the printed select on the schema without returning rows. The query
		// fails if any table or column it names is missing.
		conn.createStatement().executeQuery(select + " WHERE 1 = 0").close();
	}

	/**
	 * accountsAndAmounts alternates account and amount. Passing ("ACME-1", "600000.00", "ACME-2",
	 * "400000.00") gives two allocations, while an odd count throws ArrayIndexOutOfBoundsException
	 * at i + 1.
	 */
	private static OptionTrade leg(PriceSide side, boolean call, String strike, String notional, String... accountsAndAmounts) {
		OptionTrade leg = new OptionTrade("EUR", "USD");
		leg.setSide(side);
		leg.setCall(call);
		leg.setRate(new FXAPrice(strike));
		leg.setNotionalAmount(new FXAPrice(notional));
		leg.setCut("NY10");
		leg.setExpiry(day("20270118"));
		leg.setDelivery(day("20270120"));
		for (int i = 0; i < accountsAndAmounts.length; i += 2) {
			OptionTrade.OptionAllocation a = leg.createAllocation();
			a.setAccount(accountsAndAmounts[i]);
			a.setAmount(new FXAPrice(accountsAndAmounts[i + 1]));
			leg.addOptionAllocation(a);
		}
		return leg;
	}

	/** A call, and a vanilla risk reversal of a put and a call, as the rows of trade 1001 hold it. */
	private static OptionOrder twoStructures() {
		// Must equal what the rows of trade 1001 read back as, compared through toString.
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setPersistentOrderId(1001);
		order.setMibevoId(5001);
		order.setMibevoRequestId(6001);
		order.setStatus(OptionOrderStatus.EXECUTED);
		order.getPricingParams().setTradeDate(day("20261218"));
		order.setClient("ACME");
		order.setUser("jane");
		order.setParticipantA("ACME");
		order.setParticipantB("BANKA");
		order.addStructure().setStrategy(OptionStrategy.CALL);
		// The two allocations add up to the leg's notional: 600,000 + 400,000 = 1,000,000.
		order.getStructure(0).addOption(leg(PriceSide.ASK, true, "1.1050", "1000000.00", "ACME-1", "600000.00", "ACME-2", "400000.00"));
		OptionStructure rr = order.addStructure();
		rr.setStrategy(OptionStrategy.RISK_REVERSAL);
		rr.setSubStrategy(OptionSubStrategy.VANILLA);
		rr.addOption(leg(PriceSide.BID, false, "1.0500", "500000.00", "ACME-1", "500000.00"));
		rr.addOption(leg(PriceSide.ASK, true, "1.1500", "500000.00", "ACME-1", "500000.00"));
		return order;
	}

	/**
	 * Column lists shared by the multi-row inserts below. The values are written in exactly this
	 * column order.
	 */
	private static final String legCols = "INSERT INTO option_legs (option_trade_id, option_leg_id, leg_num, structure_num, "
			+ "structure_type_id, sub_strategy, ccy1, ccy2, side, call_put, contract, strike_type, strike, notional_ccy, "
			+ "notional_amt, cut, expiry_date, delivery_date, settlement_type) VALUES ";
	private static final String reqCols = "INSERT INTO option_requirements (option_trade_id, leg_num, req_num, account, amount) VALUES ";

	@Test
	void optionOrderOfTwoStructuresReadBackWholeByIdStatusDateAndCriteria() throws SQLException {
		// Legs are inserted as leg_num 2, 0, 1, and leg 0's requirements as req_num 1 before 0.
		// Matching twoStructures therefore shows the read puts legs and allocations in number
		// order. Trade 1002 has the unknown status BOGUS and is MAKER. Only 1001 is copied into
		// the OMS tables.
		exec("INSERT INTO option_trades (option_trade_id, root_trade_id, version, mibevo_id, mibevo_request_id, client_order_id, "
				+ "status, trade_date, ccy1, ccy2, premium_ccy, participant_a, participant_b, client, user_name, "
				+ "execution_method, hedge_type, usi, maker_taker) VALUES (1001, 1000, 1, 5001, 6001, 'C-1', 'EXECUTED', "
				+ "'2026-12-18', 'EUR', 'USD', 'USD', 'ACME', 'BANKA', 'ACME', 'jane', 'RFQ', 'SPOT', 'USI-1', 'TAKER'), "
				+ "(1002, 1002, 0, 5002, 6002, 'C-2', 'BOGUS', '2026-12-18', 'EUR', 'USD', null, null, null, null, null, "
				+ "null, null, null, 'MAKER')",
				legCols + "(1001, 12, 2, 1, 5, 'VANILLA', 'EUR', 'USD', 'ASK', 'C', 'EUROPEAN', 'VALUE', 1.1500, 'EUR', 500000.00, "
						+ "'NY10', '2027-01-18', '2027-01-20', 'DELIVERY'), "
						+ "(1001, 10, 0, 0, 1, null, 'EUR', 'USD', 'ASK', 'C', null, null, 1.1050, null, 1000000.00, 'NY10', "
						+ "'2027-01-18', '2027-01-20', null), "
						+ "(1001, 11, 1, 1, 5, 'VANILLA', 'EUR', 'USD', 'BID', 'P', 'EUROPEAN', 'VALUE', 1.0500, 'EUR', 500000.00, "
						+ "'NY10', '2027-01-18', '2027-01-20', 'DELIVERY'), "
						+ "(1002, 20, 0, 0, 1, null, 'EUR', 'USD', 'ASK', 'C', null, null, 1.2, null, 1, null, null, null, null)",
				reqCols + "(1001, 0, 1, 'ACME-2', 400000.00), (1001, 0, 0, 'ACME-1', 600000.00), (1001, 1, 0, 'ACME-1', 500000.00), "
						+ "(1001, 2, 0, 'ACME-1', 500000.00), (1002, 0, 0, 'ACME-1', 1)",
				"INSERT INTO option_oms_trades SELECT * FROM option_trades WHERE option_trade_id = 1001",
				"INSERT INTO option_oms_legs SELECT * FROM option_legs WHERE option_trade_id = 1001",
				"INSERT INTO option_oms_requirements SELECT * FROM option_requirements WHERE option_trade_id = 1001");
		String expected = twoStructures().toString();

		// The false flag goes to both the prepare and the run call, so the non-OMS tables are
		// read.
		OptionOrder byId = OptionOMSTradeDBHelper.runSelectOptionTradeByPersistentOrderId(
				OptionOMSTradeDBHelper.getSelectOptionTradesByPersistentOrderIdPS(conn, false), false, 1001);
		assertEquals(expected, byId.toString());
		// Checks fields the toString comparison above does not cover, including that this read is
		// not flagged as OMS.
		assertEquals(List.of(1000L, 1L, "C-1", "USD", OptionHedgeType.SPOT, "USI-1", false), List.of(byId.getRootOrderId(),
				byId.getVersion(), byId.getClientOrderId(), byId.getPremiumCcy(), byId.getHedgeType(), byId.getUSI(), byId.isOMS()));
		OptionOrder oms = OptionOMSTradeDBHelper.runSelectOptionTradeByPersistentOrderId(
				OptionOMSTradeDBHelper.getSelectOptionTradesByPersistentOrderIdPS(conn, true), true, 1001);
		assertEquals(expected, oms.toString());
		assertTrue(oms.isOMS());
		// Persistent order id 0 throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> OptionOMSTradeDBHelper.runSelectOptionTradeByPersistentOrderId(
				OptionOMSTradeDBHelper.getSelectOptionTradesByPersistentOrderIdPS(conn, false), false, 0));

		assertEquals(List.of(expected), strings(OptionOMSTradeDBHelper.runSelectOptionTradesByStatus(
				OptionOMSTradeDBHelper.getSelectOptionTradesByStatusPS(conn, false), false, OptionOrderStatus.EXECUTED)));
		// One prepared statement is reused for two dates. The trade date matches and the next day
		// returns an empty list.
		LoggableSelectStatement byDateAndStatus = OptionOMSTradeDBHelper.getSelectOptionTradesByTradeDateAndStatusPS(conn);
		assertEquals(List.of(expected), strings(OptionOMSTradeDBHelper.runSelectOptionTradesByTradeDateAndStatus(byDateAndStatus,
				OptionOrderStatus.EXECUTED, day("20261218"))), "the date itself is in");
		assertEquals(List.of(), OptionOMSTradeDBHelper.runSelectOptionTradesByTradeDateAndStatus(byDateAndStatus,
				OptionOrderStatus.EXECUTED, day("20261219")));
		assertEquals(List.of(expected), strings(OptionOMSTradeDBHelper.runSelectOptionTradesByMinTradeDate(
				OptionOMSTradeDBHelper.getSelectOptionTradesByMinTradeDatePS(conn), day("20261218"))), "1002's status is unknown: dropped");

		// A TAKER equality criterion keeps 1001 and leaves out 1002, which is MAKER.
		MakerOrTakerCriterion taker = new MakerOrTakerCriterion();
		taker.setOperator(Operator.EQUALS);
		taker.setOperand(MakerTaker.TAKER);
		DBSearchCriteria criteria = new DBSearchCriteria(DBSchema.OPTIONS).add(new MakerOrTakerDBCriterion(taker));
		assertEquals(List.of(expected), strings(OptionOMSTradeDBHelper.runSelectOptionTradesWithNoParameters(
				OptionOMSTradeDBHelper.getSelectOptionTradesByCriteriaPS(conn, false, criteria), false)));
	}

	private static List<String> strings(List<?> list) {
		return list.stream().map(Object::toString).toList();
	}

	/**
	 * Passes null through, so a lookup that finds nothing compares as null. A version renders as,
	 * e.g., "2001 v1 book 8000".
	 */
	private static String version(OptionOrderVersion v) {
		return v == null ? null : v.getPersistentOrderId() + " v" + v.getVersion() + " book " + v.getOrderBookId();
	}

	@Test
	void versionsByEachKey() throws SQLException {
		// Two versions of root 2000 share client order id CO-2 and participant 101. Version 0 has
		// no order book and version 1 has book 8000. Only version 1 is copied to the OMS table.
		exec("INSERT INTO option_trades (option_trade_id, root_trade_id, version, mibevo_id, mibevo_request_id, orderbook_id, "
				+ "client_order_id, participant_a_id, status, ccy1, ccy2) VALUES "
				+ "(2000, 2000, 0, 7000, 9000, null, 'CO-2', 101, 'MODIFIED', 'EUR', 'USD'), "
				+ "(2001, 2000, 1, 7000, 9001, 8000, 'CO-2', 101, 'EXECUTED', 'EUR', 'USD')",
				"INSERT INTO option_oms_trades SELECT * FROM option_trades WHERE option_trade_id = 2001");
		String latest = "2001 v1 book 8000";
		assertEquals(latest, version(OptionOMSTradeDBHelper.runSelectLatestOrderVersionByMibevoId(
				OptionOMSTradeDBHelper.getSelectLatestOrderVersionByMibevoIdPS(conn, false), false, 7000)));
		// The OMS read of the same row reports order book 0.
		assertEquals("2001 v1 book 0", version(OptionOMSTradeDBHelper.runSelectLatestOrderVersionByMibevoId(
				OptionOMSTradeDBHelper.getSelectLatestOrderVersionByMibevoIdPS(conn, true), true, 7000)), "OMS: no order book");
		assertEquals(latest, version(OptionOMSTradeDBHelper.runSelectLatestOrderVersionByOrderBookId(
				OptionOMSTradeDBHelper.getSelectLatestOrderVersionByOrderBookIdPS(conn), 8000)));
		assertEquals(latest, version(OptionOMSTradeDBHelper.runSelectLatestOrderVersionByRootOrderId(
				OptionOMSTradeDBHelper.getSelectLatestOrderVersionByRootOrderIdPS(conn), 2000)));
		LoggableSelectStatement byClient = OptionOMSTradeDBHelper.getSelectLatestOrderVersionByClientOrderIdPS(conn);
		// The client order id lookup also needs participant id 101. With 102, nothing matches and
		// null comes back.
		assertEquals(latest, version(OptionOMSTradeDBHelper.runSelectLatestOrderVersionByClientOrderId(byClient, "CO-2", 101)));
		assertNull(OptionOMSTradeDBHelper.runSelectLatestOrderVersionByClientOrderId(byClient, "CO-2", 102));
		// The first version, whose orderbook_id is null, shows book 0.
		assertEquals("2000 v0 book 0", version(OptionOMSTradeDBHelper.runSelectOptionOrderVersion(
				OptionOMSTradeDBHelper.getSelectOptionOrderVersionPS(conn), new OptionOrderVersion(2000, 0, 0, 0, 0))));
		// Request id 9000 belongs to the first version, not the latest.
		assertEquals("2000 v0 book 0", version(OptionOMSTradeDBHelper.runSelectOrderVersionByMibevoRequestId(
				OptionOMSTradeDBHelper.getSelectOrderVersionByMibevoRequestIdPS(conn, false), false, 9000)));
		assertEquals(latest, version(OptionOMSTradeDBHelper.runSelectOrderVersionByPersistentOrderId(
				OptionOMSTradeDBHelper.getSelectOrderVersionByPersistentOrderIdPS(conn, false), false, 2001)));
		LoggableSelectStatement status = OptionOMSTradeDBHelper.getSelectOrderStatusByPersistentOrderIdPS(conn, false);
		// 2000 was stored as MODIFIED. An id with no row returns null.
		assertEquals(OptionOrderStatus.MODIFIED, OptionOMSTradeDBHelper.runSelectOrderStatusByPersistentOrderId(status, 2000));
		assertNull(OptionOMSTradeDBHelper.runSelectOrderStatusByPersistentOrderId(status, 2999));
	}

	@Test
	void eventWorkUnitWritesARowPerProviderOrNothing() throws SQLException {
		// The venue and the two-way side show up in the event rows as MTF and 2W.
		OptionOrder order = new OptionOrder("EUR", "USD");
		order.setPersistentOrderId(3001);
		order.setVenue(RegVenue.MTF);
		order.setOrderSide(OptionOrderSide.TWO_WAY);
		DBWorkUnit unit = new DBWorkUnit();
		// Two provider names give two rows, numbered 1 and 2 in array order. The second column
		// holds 201 for the first name and null for the second.
		assertTrue(OptionEventDBHelper.prepareOptionEventInsertWorkUnit(conn, unit, OptionEventType.EXECUTION,
				new String[] { "BANKA", "NOBANK" }, order));
		// Nothing is written until the work unit is committed on the connection.
		unit.commit(conn);
		assertEquals(List.of("3001,201,3,1,2W,MTF,null,null,null", "3001,null,3,2,2W,MTF,null,null,null"),
				rows("SELECT * FROM option_events WHERE option_trade_id = 3001 ORDER BY provider_quote_num"));

		OptionOrder unpersisted = new OptionOrder("EUR", "USD");
		// With an order that has no persistent id among the varargs, the call returns false. The
		// commit then adds no row, not even for 3001, which stays at 2.
		assertFalse(OptionEventDBHelper.prepareOptionEventInsertWorkUnit(conn, unit, OptionEventType.CANCEL, null, order, unpersisted));
		unit.commit(conn);
		assertEquals(List.of("2"), rows("SELECT count(*) FROM option_events WHERE option_trade_id = 3001"));
	}

	@Test
	void eventWorkUnitsOfTwoThreadsKeepTheirOwnRows() throws Exception {
		// Each thread opens its own connection and work unit, adds 2000 event inserts, then
		// commits once. Exactly 2000 rows per id shows no thread's rows went into the other's
		// unit.
		ExecutorService threads = Executors.newFixedThreadPool(2);
		List<Future<?>> done = new ArrayList<>();
		for (long id : new long[] { 3101, 3102 })
			done.add(threads.submit(() -> {
				// Uses the shared connection's schema, so both threads write to the tables this
				// class created.
				Connection own = new DatabaseDataSource("test", "jdbc:postgresql://127.0.0.1:5432/test?currentSchema="
						+ conn.getSchema() + ";postgres;null").getConnection();
				OptionOrder order = new OptionOrder("EUR", "USD");
				order.setPersistentOrderId(id);
				DBWorkUnit unit = new DBWorkUnit();
				for (int i = 0; i < 2000; i++)
					assertTrue(OptionEventDBHelper.prepareOptionEventInsertWorkUnit(own, unit, OptionEventType.EXECUTION,
							new String[] { "BANKA" }, order));
				unit.commit(own);
				return null;
			}));
		// get rethrows anything a thread threw, including a failed assertion, wrapped in
		// ExecutionException, so it fails the test here.
		for (Future<?> thread : done)
			thread.get();
		threads.shutdown();
		assertEquals(List.of("3101,2000", "3102,2000"), rows("SELECT option_trade_id, count(*) FROM option_events "
				+ "WHERE option_trade_id IN (3101, 3102) GROUP BY option_trade_id ORDER BY option_trade_id"));
	}

	@Test
	void hedgeTradesByOptionStatus() throws SQLException {
		// Option 4001, version 0, has its hedge stored under otid 4001, and also a trade under
		// gtmsid '4000', its root id, with amendments 0 and 1. OMS hedges 4101 and 4102 use
		// currency pairs 1 and 99.
		exec("INSERT INTO option_trades (option_trade_id, root_trade_id, version, status, ccy1, ccy2) VALUES (4001, 4000, 0, 'EXPIRED', 'EUR', 'USD')",
				"INSERT INTO trade (otid, base_ccy, terms_ccy) VALUES (4001, 'EUR', 'USD')",
				"INSERT INTO legs (otid, leg_id, cust_buy_sell, dealt_ccy, dealt_amt, contra_amt, value_date) "
						+ "VALUES (4001, 0, 'Buy', 'USD', 1105000.00, 1000000.00, '2026-12-22')",
				"INSERT INTO requirements (otid, leg_id, req_id, account, cust_buy_sell, dealt_amt) VALUES "
						+ "(4001, 0, 1, 'ACME-2', 'Buy', 405000.00), (4001, 0, 0, 'ACME-1', 'Buy', 700000.00)",
				"INSERT INTO trade (gtmsid, amend_seq, base_ccy, terms_ccy) VALUES ('4000', 0, 'EUR', 'USD'), ('4000', 1, 'EUR', 'USD')",
				"INSERT INTO legs (trade_gtmsid, trade_amend_seq, leg_id, cust_buy_sell, dealt_ccy, dealt_amt) VALUES "
						+ "('4000', 0, 0, 'Sell', 'EUR', 500000.00), ('4000', 1, 0, 'Buy', 'EUR', 1)",
				"INSERT INTO requirements (trade_gtmsid, trade_amend_seq, leg_id, req_id, account, cust_buy_sell, dealt_amt) VALUES "
						+ "('4000', 0, 0, 0, 'ACME-1', 'Sell', 500000.00), ('4000', 1, 0, 0, 'ACME-1', 'Buy', 1)",
				"INSERT INTO option_oms_trades (option_trade_id, ccy_pair_id, status, ccy1, ccy2) VALUES "
						+ "(4101, 1, 'EXPIRED', 'EUR', 'USD'), (4102, 99, 'EXPIRED', 'EUR', 'USD')",
				"INSERT INTO option_oms_hedge_legs (otid, leg_id, cust_buy_sell, dealt_ccy, dealt_amt) VALUES "
						+ "(4101, 0, 'Sell', 'EUR', 800000.00), (4102, 0, 'Buy', 'EUR', 1)",
				"INSERT INTO option_oms_hedge_requirements (otid, leg_id, req_id, account, cust_buy_sell, dealt_amt) VALUES "
						+ "(4101, 0, 0, 'ACME-1', 'Sell', 800000.00), (4102, 0, 0, 'ACME-1', 'Buy', 1)");
		// The hedge is a Buy of 1,105,000 USD, the second currency, and the assertion expects it
		// as BID. Its allocations 700,000 + 405,000 = 1,105,000 are listed in req_id order.
		Map<String, BaseTrade> orion = OptionHedgeTradeDBHelper.runSelectTradesByOptionStatus(
				OptionHedgeTradeDBHelper.getSelectTradesByOptionStatusPS(conn, false), OptionOrderStatus.EXPIRED, false);
		assertEquals("{4001=BaseTrade EURUSD BID 1105000.00 USD @ null value 20261222 allocations [ACME-1 BID 700000.00, "
				+ "ACME-2 BID 405000.00]}", orion.toString(), "a ccy2 notional: sides flipped");
		// With the flag on, the trade is keyed by '4000' and uses amendment 0, matching option
		// version 0. Its Sell of 500,000 EUR is expected as BID, and the missing value date prints
		// as empty.
		Map<String, BaseTrade> rpt = OptionHedgeTradeDBHelper.runSelectTradesByOptionStatus(
				OptionHedgeTradeDBHelper.getSelectTradesByOptionStatusPS(conn, true), OptionOrderStatus.EXPIRED, true);
		assertEquals("{4000=BaseTrade EURUSD BID 500000.00 EUR @ null value  allocations [ACME-1 BID 500000.00]}", rpt.toString(),
				"the amendment of the option's version");
		Map<Long, BaseTrade> oms = OptionHedgeTradeDBHelper.runSelectOMSHedgeTradesByStatus(
				OptionHedgeTradeDBHelper.getSelectOMSHedgeTradesByStatusPS(conn), OptionOrderStatus.EXPIRED);
		assertEquals("{4101=BaseTrade EURUSD BID 800000.00 EUR @ null value  allocations [ACME-1 BID 800000.00]}", oms.toString(),
				"pair 99 is unknown");

		// 4103 has a requirement with side 'Hold', and 4104 has a leg with side 'Hold'.
		exec("INSERT INTO option_oms_trades (option_trade_id, ccy_pair_id, status, ccy1, ccy2) VALUES "
						+ "(4103, 1, 'CANCELLED', 'EUR', 'USD'), (4104, 1, 'REJECTED', 'EUR', 'USD')",
				"INSERT INTO option_oms_hedge_legs (otid, leg_id, cust_buy_sell, dealt_ccy, dealt_amt) VALUES "
						+ "(4103, 0, 'Sell', 'EUR', 800000.00), (4104, 0, 'Hold', 'EUR', 1)",
				"INSERT INTO option_oms_hedge_requirements (otid, leg_id, req_id, account, cust_buy_sell, dealt_amt) VALUES "
						+ "(4103, 0, 0, 'ACME-1', 'Sell', 500000.00), (4103, 0, 1, 'ACME-2', 'Hold', 300000.00), "
						+ "(4104, 0, 0, 'ACME-1', 'Buy', 1)");
		// Reading either status throws IllegalArgumentException.
		for (OptionOrderStatus unreadable : List.of(OptionOrderStatus.CANCELLED, OptionOrderStatus.REJECTED))
			assertThrows(IllegalArgumentException.class, () -> OptionHedgeTradeDBHelper.runSelectOMSHedgeTradesByStatus(
					OptionHedgeTradeDBHelper.getSelectOMSHedgeTradesByStatusPS(conn), unreadable), "no trade without a requirement or a leg");
	}

	@Test
	void lastQuotesIntoAnRfqOrder() throws SQLException {
		// Shared column list for both quote tables.
		String quoteCols = " (trade_gtmsid, provider_name, value_date, bid_spot_rate, ask_spot_rate, mid_rate) VALUES ";
		// Trade 5001 has quotes under the group full name and under a second provider. Trade 'R5',
		// amendment 1, has a mid rate of 1.1050 in the other table.
		exec("INSERT INTO trade_last_quotes" + quoteCols + "(5001, 'BANKA-GROUP', '2026-12-22', 1.1049, 1.1051, null), "
						+ "(5001, 'BANKB', '2026-12-22', 1.1048, 1.1052, null)",
				"INSERT INTO legs (otid, leg_id, value_date) VALUES (5001, 0, '2026-12-22'), (5001, 1, '2026-12-22')",
				"INSERT INTO trade (otid, base_ccy, terms_ccy) VALUES (5001, 'EUR', 'USD')",
				"INSERT INTO requirements (otid, leg_id, req_id, account) VALUES (5001, 0, 0, 'ACME-1')",
				"INSERT INTO tm_last_1102_mibevo_iq" + quoteCols + "('R5', 'BANKA', '20261222', null, null, 1.1050)",
				"INSERT INTO legs (trade_gtmsid, trade_amend_seq, leg_id, value_date) VALUES ('R5', 1, 0, '2026-12-22')");
		// The provider is given both its short name and its group full name.
		RFQOrder rfq = new RFQOrder();
		rfq.setProvider("BANKA");
		rfq.setProviderGroupFullName("BANKA-GROUP");
		// The read returns null here. Its effect is the quotes it stores on rfq.
		assertNull(TradeLastQuotesDBHelper.runSelectTradeLastQuotesByTradePK(TradeLastQuotesDBHelper.getSelectTradeLastQuotesByTradePkPS(
				conn, false, false), new CashTradePrimaryKey("5001", 0), false, false, rfq, 1));
		// The row stored under the group full name is filed under the provider's short name.
		assertEquals("1.1049", rfq.getProviderRFQ("BANKA").getLatestQuote(0).getBidSpotRate().toString(), "by its short name");
		assertEquals("1.1052", rfq.getProviderRFQ("BANKB").getLatestQuote(0).getAskSpotRate().toString());

		// With both flags true, the read uses the other table and fills the indicative quote.
		TradeLastQuotesDBHelper.runSelectTradeLastQuotesByTradePK(TradeLastQuotesDBHelper.getSelectTradeLastQuotesByTradePkPS(
				conn, true, true), new CashTradePrimaryKey("R5", 1), true, true, rfq, 1);
		assertEquals("1.1050", rfq.getIndicativeQuote().getLatestQuote(0).getMidRate().toString());

		TradeIdCriterion id = new TradeIdCriterion();
		id.setOperator(Operator.EQUALS);
		id.setOperand("5001");
		RFQOrder byCriteria = new RFQOrder();
		byCriteria.addLeg(new Leg());
		// The orders map is keyed by the same primary key the criterion's trade id selects.
		Map<CashTradePrimaryKey, BaseOrder> orders = Map.of(new CashTradePrimaryKey("5001", 0), byCriteria);
		TradeLastQuotesDBHelper.runSelectLastQuotesByCriteria(TradeLastQuotesDBHelper.getSelectTradeLastQuotesByCriteriaPS(conn,
				new DBSearchCriteria(DBSchema.CASH_ORION).add(new GtmsIdDBCriterion(id)), false, false), false, false, orders);
		// This order has no provider set, so the quote stays under the group full name.
		assertEquals("1.1049", byCriteria.getProviderRFQ("BANKA-GROUP").getLatestQuote(0).getBidSpotRate().toString());
	}

	/**
	 * A fully filled limit spot buy of 1,000,000 EUR at 1.1050. The stored contra amount is
	 * 1,000,000 × 1.1050 = 1,105,000.
	 */
	private static RestOrder order(long gtmsId) {
		RestOrder order = new RestOrder(gtmsId);
		order.setGtmsId(gtmsId);
		order.setCustomer("ACME");
		order.setProvider("BANKB");
		order.setDestination("BANKA-GW");
		order.setOrderType(OrderType.LIMIT);
		order.setDealType(DealType.SPOT);
		Leg leg = new Leg();
		leg.setBaseCCY("EUR");
		leg.setTermsCCY("USD");
		leg.setLegDealtCCY("EUR");
		leg.setLegSide(Side.BUY);
		leg.setLegQty(new FXAPrice("1000000.00"));
		leg.setCumQty(new FXAPrice("1000000.00"));
		leg.setAllInRate(new FXAPrice("1.1050"));
		order.addLeg(leg);
		return order;
	}

	private static String insertTrade(RestOrder order, Ticket ticket) throws SQLException {
		// Fixed transaction and trade times. The midnight trade time appears in both deal_date and
		// trade_date.
		Execution exec = new Execution();
		exec.setCoreId(order.getGtmsId());
		exec.setTransactTime(Instant.parse("2026-12-18T10:15:30Z").toEpochMilli());
		exec.setTradeDate(Instant.parse("2026-12-18T00:00:00Z").toEpochMilli());
		order.getLeg(0).addExecution(exec);
		TradingManager tm = new TradingManager();
		tm.addExecution(exec);
		LoggablePreparedStatement ps = OrderDBHelper.getOrderInsertPS(conn);
		// Binds ticket, order, first leg and the execution-holding TradingManager into one insert.
		// Returns the status the database stored for the trade.
		OrderDBHelper.bindOrderData(ticket, order, order.getLeg(0), ps, tm, new TicketHelper());
		ps.executeUpdate("test");
		return rows("SELECT status FROM trade WHERE otid = " + order.getGtmsId()).get(0);
	}

	@Test
	void tradeInsertWithTheSettingOnAndOffAndItsStatusUpdates() throws SQLException {
		Ticket ticket = new Ticket();
		ticket.setOmsId(700);
		ticket.setSenderSubId("jane");
		assertEquals("U", insertTrade(order(6001), ticket));
		// The provider group and provider user values are set nowhere on the order or the ticket.
		assertEquals(List.of("2026-12-18 00:00:00,2026-12-18,BANKA-GROUP,banka-user,BANKB,jane,1000000.00,1105000.00,1,RO,700"),
				rows("SELECT deal_date, trade_date, prov_group_full_name, prov_user_name, provider, cust_user_name, dealt_amt, "
						+ "contra_amt, tot_legs, trade_type, oms_order_id FROM trade WHERE otid = 6001"));
		// A static flag, reset in finally, so later inserts in the run get the default U again.
		OrderDBHelper.INSERT_TRADE_WITH_STATUS_C = true;
		try {
			assertEquals("C", insertTrade(order(6002), ticket));
			ticket.setForward(true);
			// With the flag on, a forward ticket stores PE. Adding native forward goes back to C.
			assertEquals("PE", insertTrade(order(6003), ticket), "a forward dealt as spot and rolled");
			ticket.setNativeForward(true);
			assertEquals("C", insertTrade(order(6004), ticket));
		} finally {
			OrderDBHelper.INSERT_TRADE_WITH_STATUS_C = false;
		}

		// Replication turns 6001 from U to C and leaves 6003 at PE.
		PreparedStatement replication = OrderDBHelper.getReplicationPS(conn);
		for (long id : new long[] { 6001, 6003 }) {
			OrderDBHelper.bindTradeId(order(id), replication);
			replication.executeUpdate();
		}
		PreparedStatement update = OrderDBHelper.getTradeStatusUpdatePS(conn);
		// Sets 6004 directly to E.
		OrderDBHelper.bindUpdateTradeStatusPS(update, "E", 6004);
		update.executeUpdate();
		assertEquals(List.of("6001,C", "6002,C", "6003,PE", "6004,E"), rows("SELECT otid, status FROM trade WHERE otid > 6000 ORDER BY otid"));

		// OMS order 700 is the ticket's OMS id. The done status is stored as E, together with the
		// trade id.
		exec("INSERT INTO oms_orders (oms_o_id, status) VALUES (700, 'SUBMITTED')");
		PreparedStatement oms = OrderDBHelper.getOMSOrderStatusUpdatePS(conn);
		OrderDBHelper.bindOMSOrderStatusUpdatePS(oms, 700, "6001", OrderDBHelper.OMS_STATUS_DONE);
		oms.executeUpdate();
		assertEquals(List.of("E,6001"), rows("SELECT status, trade_gtmsid FROM oms_orders WHERE oms_o_id = 700"));
	}

	@Test
	void dataSourceThrowsWhenItCannotConnect() {
		// Both an unreachable database and an all-null spec throw SQLException from the
		// constructor.
		assertThrows(SQLException.class, () -> new DatabaseDataSource("test", "jdbc:postgresql://127.0.0.1:5432/no_such_db;postgres;null"));
		assertThrows(SQLException.class, () -> new DatabaseDataSource("test", "null;null;null"));
	}
}
