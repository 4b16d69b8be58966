/*
 * Tests that push a near/far USD/JPY swap and a second order through Poms4DBOrderProcessor and
 * check the rows written to trade, legs, requirements, trade_fixing_order_details and executions.
 * Each case fills a LocalTradingManager with tickets and orders and lists order ids in a
 * TradeContext. The processor then binds into one Poms4DBTradeBinder, processOrders before
 * processExecOrders, and binder.execute writes everything. The tests share the static connection
 * to one t22 schema, so each run uses its own GTMS ids to keep its rows apart. Results are read
 * back as comma-joined text through TestSchema.rows.
 */
package com.mibevo.core.applications.poms4db2;

import com.mibevo.core.applications.options.database.OrderDBHelper;
import com.mibevo.core.applications.poms4db.helpers.ExecutionDBHelper;
import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.data.TestSchema;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.managers.LocalTradingManager;
import com.mibevo.core.oms2.types.DealType;
import com.mibevo.core.oms2.types.ExecMethod;
import com.mibevo.core.oms2.types.OrderType;
import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.Gateways;
import com.mibevo.core.referencedata.RouteTable;
import com.mibevo.core.referencedata.TestRefData;
import com.mibevo.core.referencedata.UsiNamespace;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.LongMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Batches of orders through Poms4DBOrderProcessor into the poms4db tables of the local PostgreSQL,
 * in a schema of this run whose TRADE updates a trigger logs.
 */
class Poms4DBOrderProcessorTest {

	/**
	 * Used as the spot date and the near value date; the far leg adds 30 days of milliseconds, so
	 * 2026-12-18 becomes the 2027-01-17 expected in legs.value_date.
	 */
	private static final long spot = Instant.parse("2026-12-18T00:00:00Z").toEpochMilli();
	/**
	 * Shows up in executions as 2026-12-16 15:00:01.25.
	 */
	private static final long transactTime = Instant.parse("2026-12-16T15:00:01.250Z").toEpochMilli();
	private static Connection conn;

	@BeforeAll
	static void createSchema() throws Exception {
		// Ignore is switched off on these reference-data singletons before TestRefData.load, and
		// the LEI and route expectations below depend on that data.
		UsiNamespace.instance().setIgnore(false);
		Accounts.instance().setIgnore(false);
		Gateways.instance().setIgnore(false);
		RouteTable.instance().setIgnore(false);
		TestRefData.load();
		conn = TestSchema.create("t22");
		// The trigger copies each updated trade row's old and new status into t22_trade_updates,
		// so a test can see whether a trade was inserted with one status and later updated to
		// another.
		conn.createStatement().execute("CREATE TABLE t22_trade_updates (otid bigint, old_status varchar(2), new_status varchar(2));"
				+ "CREATE FUNCTION t22_log_update() RETURNS trigger LANGUAGE plpgsql AS $$ BEGIN "
				+ "INSERT INTO t22_trade_updates VALUES (OLD.otid, OLD.status, NEW.status); RETURN NEW; END $$;"
				+ "CREATE TRIGGER t22_log_update AFTER UPDATE ON trade FOR EACH ROW EXECUTE FUNCTION t22_log_update()");
	}

	@AfterAll
	static void dropSchema() throws SQLException {
		TestSchema.drop(conn);
	}

	private static List<String> rows(String sql) throws SQLException {
		return TestSchema.rows(conn, sql);
	}

	/**
	 * A null avgPx leaves the average price unset, and it reads back as null in executions.
	 */
	private static Execution execution(long id, String qty, String px, String spotRate, String avgPx) {
		Execution e = new Execution();
		e.setCoreId(id);
		e.setLastQty(new FXAPrice(qty));
		e.setLastPx(new FXAPrice(px));
		e.setLastSpotRate(new FXAPrice(spotRate));
		e.setAvgPx(avgPx == null ? null : new FXAPrice(avgPx));
		e.setTransactTime(transactTime);
		e.setTradeDate(Instant.parse("2026-12-16T00:00:00Z").toEpochMilli());
		return e;
	}

	/** Dealing USD against JPY, filled at once. */
	private static Leg leg(long id, Side side, long valueDate, String rate, String contra, Execution fill) {
		// A leg is fully filled: cumQty equals the 1,000,000 leg quantity.
		Leg leg = new Leg();
		leg.setCoreId(id);
		leg.setLegSide(side);
		leg.setBaseCCY("USD");
		leg.setTermsCCY("JPY");
		leg.setLegDealtCCY("USD");
		leg.setLegSymbol("USD/JPY");
		leg.setValueDate(valueDate);
		leg.setLegQty(new FXAPrice("1000000"));
		leg.setCumQty(new FXAPrice("1000000"));
		leg.setCumContraQty(new FXAPrice(contra));
		leg.setAllInRate(new FXAPrice(rate));
		leg.addExecution(fill);
		return leg;
	}

	private static RestOrder order(long id, long gtmsId, long ticketId, Leg... legs) {
		RestOrder order = new RestOrder(id);
		order.setGtmsId(gtmsId);
		order.setTicketId(ticketId);
		order.setCustomer("ACME");
		order.setProvider("BANKA");
		order.setUser("jane");
		order.setDealType(DealType.SWAP);
		order.setOrderType(OrderType.LIMIT);
		order.setSpotDate(spot);
		for (Leg leg : legs)
			order.addLeg(leg);
		return order;
	}

	private static Ticket ticket(long id, String account, Requirement... reqs) {
		Ticket ticket = new Ticket();
		ticket.setCoreId(id);
		ticket.setAccount(account);
		for (Requirement req : reqs)
			ticket.addRequirement(req);
		return ticket;
	}

	private static Requirement requirement(long reqId, long coreId, String account) {
		Requirement req = new Requirement();
		req.setReqId(reqId);
		req.setCoreId(coreId);
		req.setAccount(account);
		return req;
	}

	/**
	 * A swap at a fixing with GTMS id gtmsId on ticket 11 (no OMS id, two requirements), and an
	 * order without GTMS id on ticket 12, through processOrders and processExecOrders.
	 */
	private static final List<Requirement> handedOn = new ArrayList<>();

	/**
	 * Ids come from gtmsId * 10; for 9001 the swap is 90010, its legs 90011 and 90012, their fills
	 * 90013 and 90014, and the second order is 90015 with leg 90019 and fill 90016. Those fill ids
	 * show up as the last executions column.
	 */
	private static TradeContext runBatch(long gtmsId, Ticket ticket) throws SQLException {
		long id = gtmsId * 10;
		Execution far = execution(id + 4, "1000000", "150.56785", "150.1236", "150.56785");
		// A contra of 150567800.5 is stored as 150567801 in legs.contra_amt.
		Leg farLeg = leg(id + 2, Side.SELL, spot + 30 * 86400000L, "150.56785", "150567800.5", far);
		// Stored as 0.4442 in executions.forward_pts.
		farLeg.setForwardPoints(new FXAPrice("0.44425"));
		RestOrder swap = order(id, gtmsId, 11, leg(id + 1, Side.BUY, spot, "150.1234", "150123400", execution(id + 3, "1000000", "150.1234", "150.1234", null)), farLeg);
		// These fixing fields become the trade_fixing_order_details row: the time 16:00 is stored
		// as 1600 and the tolerance 0.2500 as 0.25.
		swap.setExecMethod(ExecMethod.FIXING);
		swap.setFixingSeries("WMR");
		swap.setFixingDateLocal("20261218");
		swap.setFixingTimeLocal("16:00");
		swap.setFixingTimeZoneCode("LON");
		swap.setFixingQuoteSpotRate(new FXAPrice("150.1200"));
		swap.setFixingTolerancePct(new FXAPrice("0.2500"));
		LocalTradingManager tm = new LocalTradingManager();
		tm.addTicket(ticket);
		tm.addTicket(ticket(12, "ACME-3", requirement(0, id + 9, "ACME-3")));
		tm.addOrder(swap);
		// GTMS id 0, so the processor lists this order as having no GTMS id and writes no trade
		// row for it.
		tm.addOrder(order(id + 5, 0, 12, leg(id + 9, Side.BUY, spot, "150.1", "150100000", execution(id + 6, "1000000", "150.1", "150.1", null))));

		TradeContext context = new TradeContext();
		context.getBatchedOrders().addAll(List.of(id, id + 5));
		// Only the swap goes through processExecOrders, so only its two fills reach executions.
		context.getBatchedExecOrders().add(id);
		Poms4DBTradeBinder binder = new Poms4DBTradeBinder(conn, tm);
		Poms4DBOrderProcessor processor = new Poms4DBOrderProcessor(new LongMap<>(), handedOn, tm);
		// Both calls bind into the same binder; nothing is written until execute, and the trigger
		// then records the trade going from U to C.
		processor.processOrders(context, binder);
		processor.processExecOrders(context, binder);
		binder.execute();
		return context;
	}

	@Test
	void batchWritesTheTradeWithItsLegsRequirementsFixingAndFills() throws SQLException {
		Ticket ticket = ticket(11, "ACME-1", requirement(0, 90011, "ACME-1"), requirement(2, 0, "ACME-2"));
		TradeContext context = runBatch(9001, ticket);

		assertEquals(List.of(90015L), context.getBatchedOrdersWithoutGTMSIDs());
		// oms_order_id is 0 because the swap has no OMS id; otid 0 is queried to show that the
		// second order wrote no trade.
		assertEquals(List.of("9001,C,SWAP,1000000,150123400,2,0"),
				rows("SELECT otid, status, trans_type, dealt_amt, contra_amt, tot_legs, oms_order_id FROM trade WHERE otid IN (0, 9001)"), "none for the order without GTMS id");
		assertEquals(List.of("9001,U,C"), rows("SELECT * FROM t22_trade_updates WHERE otid = 9001"), "inserted unconfirmed, then confirmed");
		assertEquals(List.of(
				"9001,0,Buy,2026-12-18,2026-12-18,SP,1000000.00,150123400,1000000.00,1,null,USD,MIBEVONSF0900100,ForeignExchange:Spot",
				"9001,1,Sell,2026-12-18,2027-01-17,SP,1000000.00,150567801,1000000.00,1,null,USD,MIBEVONSF0900101,ForeignExchange:Forward"),
				rows("SELECT otid, leg_id, cust_buy_sell, spot_date, value_date, tenor, dealt_amt, contra_amt, risk_amt, total_reqs, "
						+ "fixing_date, dealt_ccy, leg_usi, leg_upi FROM legs WHERE otid IN (0, 9001) ORDER BY leg_id"));
		// Both requirements are written against leg 0 only.
		assertEquals(List.of("9001,0,0,ACME-1,MIBEVONSF09001000000", "9001,0,2,ACME-2,MIBEVONSF09001000100"),
				rows("SELECT otid, leg_id, req_id, account, req_usi FROM requirements WHERE otid = 9001 ORDER BY req_id"));
		// Processing stores the account's LEI on the Requirement object itself.
		assertEquals("5493000ACME00000001", ticket.getRequirement(0).getCustomerLei(), "the account's LEI for the blotter");
		// handedOn is the list passed to the processor; two legs still hand on each requirement
		// just once.
		assertEquals(List.of(ticket.getRequirement(0), ticket.getRequirement(1)), handedOn, "each requirement once for two legs");
		assertEquals(List.of("9001,WMR,20261218,1600,LON,null,150.1200,0.25,null,null,Ask,F"),
				rows("SELECT * FROM trade_fixing_order_details WHERE otid = 9001"));
		assertEquals(List.of(
				"9001,0,0,1000000.00,Ask,USD/JPY,ACME-1,ACME,BANKA,2026-12-16,2026-12-16 15:00:01.25,20261216,150.124,0.0000,150.1234,0.000,0.0000,0.0000,null,null,null,LIMIT,null,null,90013",
				"9001,1,0,1000000.00,Bid,USD/JPY,ACME-1,ACME,BANKA,2026-12-16,2026-12-16 15:00:01.25,20261216,150.123,0.4442,150.5678,0.000,0.0000,0.0000,null,null,null,LIMIT,null,150.5678,90014"),
				rows("SELECT * FROM executions WHERE trade_gtmsid IN ('0', '9001') ORDER BY leg_id"));
	}

	@Test
	void tradesInsertedWithStatusCGetNoReplicationUpdate() throws SQLException {
		// The flag is a static shared by all tests, so the finally block resets it even if the
		// batch throws.
		OrderDBHelper.INSERT_TRADE_WITH_STATUS_C = true;
		try {
			runBatch(9002, ticket(11, "ACME-1", requirement(1, 0, "ACME-1")));
		} finally {
			OrderDBHelper.INSERT_TRADE_WITH_STATUS_C = false;
		}
		assertEquals(List.of("C"), rows("SELECT status FROM trade WHERE otid = 9002"));
		// No update is logged, so a trade inserted as C is never updated afterwards.
		assertEquals(List.of(), rows("SELECT * FROM t22_trade_updates WHERE otid = 9002"));
	}

	@Test
	void aCashOrderToAGatewayTakesTheRouteOfItsTypeAndStrategy() throws SQLException {
		LocalTradingManager tm = new LocalTradingManager();
		tm.addTicket(ticket(13, "ACME-1", requirement(0, 0, "ACME-1")));
		TradeContext context = new TradeContext();
		// Case 0 is LIMIT with no strategy, case 1 is LIMIT with TWAP and case 2 is MARKET with
		// TWAP; all go to BANKA-GW.
		OrderType[] types = { OrderType.LIMIT, OrderType.LIMIT, OrderType.MARKET };
		String[] strategies = { null, "TWAP", "TWAP" };
		for (int i = 0; i < types.length; i++) {
			// Order ids are 91000, 91010 and 91020; the GTMS ids 9100 + i become the otids checked
			// below.
			long id = 91000 + 10 * i;
			RestOrder order = order(id, 9100 + i, 13, leg(id + 1, Side.BUY, spot, "150.1", "150100000", execution(id + 2, "1000000", "150.1", "150.1", null)));
			order.setDestination("BANKA-GW");
			order.setOrderType(types[i]);
			order.setAlgoStrategyName(strategies[i]);
			tm.addOrder(order);
			context.getBatchedOrders().add(id);
		}
		Poms4DBTradeBinder binder = new Poms4DBTradeBinder(conn, tm);
		// Only processOrders runs, so only trade rows are checked.
		new Poms4DBOrderProcessor(new LongMap<>(), new ArrayList<>(), tm).processOrders(context, binder);
		binder.execute();
		assertEquals(List.of("9100,BANKA-ALGO,algo-user", "9101,BANKA-TWAP,banka-user", "9102,BANKA-GROUP,banka-user"),
				rows("SELECT otid, prov_group_full_name, prov_user_name FROM trade WHERE otid BETWEEN 9100 AND 9102 ORDER BY otid"),
				"the route for any strategy, the TWAP route (no user of its own), no route for a market order");
	}

	@Test
	void deprecatedHelperBindsAnExecution() throws SQLException {
		Execution fill = execution(77, "500000", "150.25", "150.2", null);
		Leg leg = leg(76, Side.BUY, spot, "150.25", "75125000", fill);
		RestOrder order = order(75, 9003, 11, leg);
		LoggablePreparedStatement ps = ExecutionDBHelper.getExecutionInsertPSLog(conn);
		// The ticket has no requirements; the account ACME-2 on the ticket is the one written.
		ExecutionDBHelper.bindExecutionData(ticket(11, "ACME-2"), order, leg, fill, "LIMIT", "TWAP", ps);
		ps.executeUpdate("test");
		// Spot rate 150.2 and all-in 150.25 with forward points 0.0; avg_price is null because the
		// fill has none.
		assertEquals(List.of("0,0,500000,Ask,ACME-2,150.2,0.0,150.25,TWAP,null"),
				rows("SELECT leg_id, execution_seq, dealt_amt, rate_comp_side, account, spot_rate, forward_pts, all_in_rate, algo_name, avg_price "
						+ "FROM executions WHERE trade_gtmsid = '9003'"));
	}
}
