package com.mibevo.core.applications.poms4db2;

import com.mibevo.core.applications.adapters.poms4.TradeBinder;
import com.mibevo.core.applications.options.database.OrderDBHelper;
import com.mibevo.core.applications.poms4db2.helpers.ExecutionDBHelper;
import com.mibevo.core.applications.poms4db2.helpers.FixingOrderDetailsDBHelper;
import com.mibevo.core.applications.poms4db2.helpers.LegDBHelper;
import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.oms2.BaseOrder;
import com.mibevo.core.oms2.Execution;
import com.mibevo.core.oms2.Leg;
import com.mibevo.core.oms2.Requirement;
import com.mibevo.core.oms2.RestOrder;
import com.mibevo.core.oms2.Ticket;
import com.mibevo.core.oms2.helpers.TicketHelper;
import com.mibevo.core.oms2.managers.TradingManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Binds trades into batches on one connection: inserts into TRADE, LEGS, REQUIREMENTS,
 * TRADE_FIXING_ORDER_DETAILS and EXECUTIONS, and the replication update that confirms a trade.
 * execute writes them in that order in one transaction. TRADE and its update take resting orders
 * only (OrderDBHelper binds a RestOrder); the trade's last fill comes from the trading manager. A
 * bind that fails throws IllegalStateException with the SQLException.
 */
public class Poms4DBTradeBinder implements TradeBinder {

	private static final String insertRequirementSQL =
			"INSERT INTO REQUIREMENTS (OTID, LEG_ID, REQ_ID, ACCOUNT, REQ_USI) VALUES (?, ?, ?, ?, ?)";

	private interface Bind {
		void run() throws SQLException;
	}

	private final Connection conn;
	private final TradingManager tradingManager;
	private final TicketHelper ticketHelper = new TicketHelper();
	private final LoggablePreparedStatement trades;
	private final PreparedStatement legs;
	private final PreparedStatement requirements;
	private final PreparedStatement fixingOrders;
	private final LoggablePreparedStatement executions;
	private final PreparedStatement replication;

	public Poms4DBTradeBinder(Connection conn, TradingManager tradingManager) throws SQLException {
		this.conn = conn;
		this.tradingManager = tradingManager;
		trades = OrderDBHelper.getOrderInsertPS(conn);
		legs = LegDBHelper.getLegInsertPS(conn);
		requirements = conn.prepareStatement(insertRequirementSQL);
		fixingOrders = FixingOrderDetailsDBHelper.getFixingOrderInsertPS(conn);
		executions = ExecutionDBHelper.getExecutionInsertPSLog(conn);
		replication = OrderDBHelper.getReplicationPS(conn);
	}

	private static void bind(Bind bind) {
		try {
			bind.run();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void bindOrder(BaseOrder order, Ticket ticket, Leg firstLeg) {
		if (order instanceof RestOrder)
			bind(() -> {
				OrderDBHelper.bindOrderData(ticket, (RestOrder) order, firstLeg, trades, tradingManager, ticketHelper);
				trades.addBatch();
			});
	}

	@Override
	public void bindLeg(BaseOrder order, Leg leg) {
		bind(() -> {
			LegDBHelper.bindLegData(leg, order, legs);
			legs.addBatch();
		});
	}

	@Override
	public void bindFixingOrder(BaseOrder order) {
		bind(() -> {
			FixingOrderDetailsDBHelper.bindFixingOrderData(order, fixingOrders);
			fixingOrders.addBatch();
		});
	}

	/** A row per requirement: its id, account and USI, at the leg's position in the order. */
	@Override
	public void bindOMSRequirement(BaseOrder order, Leg leg, List<Requirement> reqs) {
		bind(() -> {
			for (Requirement req : reqs) {
				requirements.setLong(1, order.getGtmsId());
				requirements.setInt(2, order.getLegIDs().indexOf(leg.getCoreId()));
				requirements.setLong(3, req.getReqId());
				requirements.setString(4, req.getAccount());
				requirements.setString(5, req.getUSI());
				requirements.addBatch();
			}
		});
	}

	@Override
	public void bindExecution(BaseOrder order, Ticket ticket, Leg leg, Execution execution) {
		bind(() -> {
			ExecutionDBHelper.bindExecutionData(ticket, order, leg, execution, executions);
			executions.addBatch();
		});
	}

	@Override
	public void bindTradeId(BaseOrder order) {
		if (order instanceof RestOrder)
			bind(() -> {
				OrderDBHelper.bindTradeId((RestOrder) order, replication);
				replication.addBatch();
			});
	}

	/** Writes the batches and commits; on a failure rolls back and rethrows. */
	public void execute() throws SQLException {
		boolean autoCommit = conn.getAutoCommit();
		conn.setAutoCommit(false);
		try {
			trades.executeBatch();
			legs.executeBatch();
			requirements.executeBatch();
			fixingOrders.executeBatch();
			executions.executeBatch();
			replication.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(autoCommit);
		}
	}
}
