package com.mibevo.core.search;

import com.mibevo.core.options.OptionPricerField;
import com.mibevo.core.search.criterion.AccountCriterion;
import com.mibevo.core.search.criterion.AmendSequenceCriterion;
import com.mibevo.core.search.criterion.MakerOrTakerCriterion;
import com.mibevo.core.search.criterion.CCYPairCriterion;
import com.mibevo.core.search.criterion.PartyTradingNameCriterion;
import com.mibevo.core.search.criterion.SettlementDateCriterion;
import com.mibevo.core.search.criterion.StatusCriterion;
import com.mibevo.core.search.criterion.TakerCriterion;
import com.mibevo.core.search.criterion.TradeDateCriterion;
import com.mibevo.core.search.criterion.TradeIdCriterion;
import com.mibevo.core.search.criterion.base.StringSearchCriterion;
import com.mibevo.core.search.db.DBSchema;
import com.mibevo.core.search.db.DBSearchCriteria;
import com.mibevo.core.search.db.DBSearchCriterion;
import com.mibevo.core.search.jdbc.cash.CashDBCriteriaFactory;
import com.mibevo.core.search.jdbc.options.MakerTakerJoinedDBCriterion;
import com.mibevo.core.search.redis.RedisSearchIndexes;
import com.mibevo.core.util.Operator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Trade search: the SQL of the DB criteria run against PostgreSQL, and the Redis indexes of a request. */
class TradeSearchTest {

	private static Connection conn;

	@BeforeAll
	static void createTables() throws SQLException {
		conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test?user=postgres");
		try (Statement st = conn.createStatement()) {
			// IF EXISTS lets a run start from empty tables after one that stopped before teardown.
			st.execute("DROP TABLE IF EXISTS s16_trade, s16_legs, s16_option_trades");
			st.execute("CREATE TABLE s16_trade (otid bigint, gtmsid varchar, customer varchar, provider varchar,"
					+ " status varchar, trade_date date, amend_seq integer, base_ccy varchar(3), terms_ccy varchar(3))");
			// The third customer's name holds an apostrophe, doubled in the SQL literal, so the
			// taker test checks that the generated SQL handles the quote.
			st.execute("INSERT INTO s16_trade VALUES (1, 'G1', 'ACME', 'BANKA', 'C', '2024-03-01', 0, 'EUR', 'USD'),"
					+ " (2, 'G2', 'BETA', 'ACME', 'U', '2024-03-05', 2, 'GBP', 'USD'),"
					+ " (3, 'G3', 'O''NEIL', 'BANKB', 'X', '2024-03-06', 1, 'EUR', 'USD')");
			st.execute("CREATE TABLE s16_legs (otid bigint, leg_id integer, value_date date)");
			// Trade 2 has two legs, valued 7 March and 7 June, so a leg clause can match it
			// through either leg.
			st.execute("INSERT INTO s16_legs VALUES (1, 0, '2024-03-05'), (2, 0, '2024-03-07'), (2, 1, '2024-06-07'),"
					+ " (3, 0, '2024-03-08')");
			st.execute("CREATE TABLE s16_option_trades (option_trade_id bigint, maker_taker varchar, maker_name varchar,"
					+ " taker_name varchar)");
			// Rows 1 and 2 are TAKER rows and rows 3 and 4 are MAKER rows; X stands on the row's
			// own side only in rows 1 and 3.
			st.execute("INSERT INTO s16_option_trades VALUES (1, 'TAKER', 'Y', 'X'), (2, 'TAKER', 'X', 'Z'),"
					+ " (3, 'MAKER', 'X', 'Y'), (4, 'MAKER', 'Z', 'X')");
		}
	}

	@AfterAll
	static void dropTables() throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.execute("DROP TABLE s16_trade, s16_legs, s16_option_trades");
		}
		conn.close();
	}

	@SafeVarargs
	private static <T, C extends SearchCriterion<T>> C crit(C crit, Operator op, T... operands) {
		crit.setOperator(op);
		crit.setOperands(Arrays.asList(operands));
		return crit;
	}

	/**
	 * Collects the first column of each row as a long, in the order the query returns them.
	 */
	private static List<Long> ids(String sql) throws SQLException {
		List<Long> ids = new ArrayList<>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				ids.add(rs.getLong(1));
		}
		return ids;
	}

	/** The cash trades that the factory's criteria select, trade and leg clauses as the helpers join them. */
	private static List<Long> cashTrades(DBSchema schema, SearchCriterion<?>... searchCrits) throws SQLException {
		DBSearchCriteria criteria = new DBSearchCriteria(schema);
		for (SearchCriterion<?> searchCrit : searchCrits)
			criteria.add(CashDBCriteriaFactory.getDBSearchCriterion(searchCrit));
		String trade = criteria.getSQLWhereClause(TradeSearchLevel.TRADE);
		String leg = criteria.getSQLWhereClause(TradeSearchLevel.LEG);
		// An empty trade clause becomes TRUE so the WHERE stays valid; a non-empty leg clause is
		// added as an IN subquery over s16_legs.
		return ids("SELECT T.OTID FROM s16_trade T WHERE " + (trade.isEmpty() ? "TRUE" : trade)
				+ (leg.isEmpty() ? "" : " AND T.OTID IN (SELECT L.OTID FROM s16_legs L WHERE " + leg + ")")
				+ " ORDER BY 1");
	}

	@Test
	void cashCriteriaSelectTheMatchingTrades() throws SQLException {
		DBSchema rpt = DBSchema.CASH_RPT;
		// The taker is compared with the customer column: only trade 3 has that customer.
		assertEquals(List.of(3L), cashTrades(rpt, crit(new TakerCriterion(), Operator.EQUALS, "O'NEIL")));
		assertEquals(List.of(1L, 2L), cashTrades(rpt, crit(new StatusCriterion(), Operator.IN_DISCRETE_SET, "C", "U")));
		// BETWEEN_RANGE keeps both ends: the trades dated 1 and 5 March match, the one dated 6
		// March does not.
		assertEquals(List.of(1L, 2L), cashTrades(rpt, crit(new TradeDateCriterion(), Operator.BETWEEN_RANGE,
				LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 5))));
		// Amend sequences are 0, 2 and 1, so only trades 2 and 3 are above 0.
		assertEquals(List.of(2L, 3L), cashTrades(rpt, crit(new AmendSequenceCriterion(), Operator.GREATER_THAN, 0L)));
		// EURUSD matches base EUR with terms USD, which is trades 1 and 3; trade 2 is GBP against
		// USD.
		assertEquals(List.of(1L, 3L), cashTrades(rpt, crit(new CCYPairCriterion(), Operator.EQUALS, "EURUSD")));
		// a trade matches when any of its legs does
		assertEquals(List.of(2L), cashTrades(rpt, crit(new SettlementDateCriterion(), Operator.GREATER_THAN,
				LocalDate.of(2024, 3, 8))));
		// the trade-level criteria are ANDed
		assertEquals(List.of(2L), cashTrades(rpt, crit(new StatusCriterion(), Operator.IN_DISCRETE_SET, "C", "U"),
				crit(new AmendSequenceCriterion(), Operator.GREATER_THAN, 0L)));
	}

	@Test
	void partyIsEitherSideAndGtmsIdFollowsTheSchema() throws SQLException {
		DBSchema rpt = DBSchema.CASH_RPT;
		// A party matches on either side: ACME is the customer of trade 1 and the provider of
		// trade 2.
		assertEquals(List.of(1L, 2L), cashTrades(rpt, crit(new PartyTradingNameCriterion(), Operator.EQUALS, "ACME")));
		// NOT_EQUALS needs both sides to differ, so trades 1 and 2, each with ACME on one side,
		// drop out.
		assertEquals(List.of(3L), cashTrades(rpt, crit(new PartyTradingNameCriterion(), Operator.NOT_EQUALS, "ACME")));
		// Trade 2 fails on both sides here (customer BETA, provider ACME), leaving trade 3.
		assertEquals(List.of(3L), cashTrades(rpt, crit(new PartyTradingNameCriterion(), Operator.NOT_IN_DISCRETE_SET,
				"ACME", "BETA")));
		assertEquals(List.of(2L), cashTrades(rpt, crit(new TradeIdCriterion(), Operator.EQUALS, "G2")));
		// Under CASH_ORION the operand "2" selects trade 2, where CASH_RPT needed G2, so the
		// schema decides which column the trade id is compared with.
		assertEquals(List.of(2L), cashTrades(DBSchema.CASH_ORION, crit(new TradeIdCriterion(), Operator.EQUALS, "2")));
	}

	@Test
	void unsupportedCriterionThrows() {
		// The cash factory turns a MakerOrTakerCriterion into no DB criterion and throws instead.
		assertThrows(TradeSearchException.class,
				() -> CashDBCriteriaFactory.getDBSearchCriterion(crit(new MakerOrTakerCriterion(), Operator.EQUALS)));
	}

	/** The counterparty that a row names on its own side: the taker on a TAKER row, the maker on a MAKER row. */
	private static class CounterpartyDBCriterion extends MakerTakerJoinedDBCriterion {
		/**
		 * Passes the search criterion with one column criterion per side, MAKER_NAME first and
		 * TAKER_NAME second; the expected ids show that the row's maker_taker value picks the side
		 * tested.
		 */
		CounterpartyDBCriterion(StringSearchCriterion searchCrit) {
			super(searchCrit, TradeSearchLevel.TRADE,
					new DBSearchCriterion<>(searchCrit, TradeSearchLevel.TRADE, "MAKER_NAME"),
					new DBSearchCriterion<>(searchCrit, TradeSearchLevel.TRADE, "TAKER_NAME"));
		}
	}

	private static List<Long> optionTrades(Operator op, String... operands) throws SQLException {
		// getAsSQL gives the condition for the OPTIONS schema, placed as is after the W alias.
		String sql = new CounterpartyDBCriterion(crit(new TakerCriterion(), op, operands)).getAsSQL(DBSchema.OPTIONS);
		return ids("SELECT W.OPTION_TRADE_ID FROM s16_option_trades W WHERE " + sql + " ORDER BY 1");
	}

	@Test
	void makerTakerCriterionTestsEachRowOnItsOwnSide() throws SQLException {
		// X matches taker_name on TAKER row 1 and maker_name on MAKER row 3; the X on the other
		// side of rows 2 and 4 is not looked at.
		assertEquals(List.of(1L, 3L), optionTrades(Operator.EQUALS, "X"));
		// NOT_EQUALS keeps rows 2 and 4, whose own-side name is Z.
		assertEquals(List.of(2L, 4L), optionTrades(Operator.NOT_EQUALS, "X"));
		assertEquals(List.of(1L, 3L), optionTrades(Operator.IN_DISCRETE_SET, "X", "Q"));
		assertEquals(List.of(2L, 4L), optionTrades(Operator.NOT_IN_DISCRETE_SET, "X"));
		assertThrows(TradeSearchException.class, () -> optionTrades(Operator.LESS_THAN, "X"));
	}

	/**
	 * Wraps the criteria in a TradeSearchCriteria inside a request of the given type.
	 */
	private static TradeSearchRequest request(TradeSearchType type, SearchCriterion<?>... searchCrits) {
		TradeSearchCriteria criteria = new TradeSearchCriteria();
		for (SearchCriterion<?> searchCrit : searchCrits)
			criteria.add(searchCrit);
		return new TradeSearchRequest(type, criteria);
	}

	@Test
	void redisIndexesOnePerPricerField() {
		RedisSearchIndexes indexes = new RedisSearchIndexes(request(TradeSearchType.OPTIONS,
				crit(new TradeIdCriterion(), Operator.EQUALS, "7"),
				crit(new CCYPairCriterion(), Operator.IN_DISCRETE_SET, "EURUSD", "GBPUSD"),
				crit(new TradeDateCriterion(), Operator.BETWEEN_RANGE, LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 5))));
		// One index each for trade id, currency pair and trade date; there is none for MAKER since
		// no criterion names a maker.
		assertEquals(3, indexes.size());
		assertEquals(OptionPricerField.CCY_PAIR, indexes.getIndex(OptionPricerField.CCY_PAIR).getField());
		assertNull(indexes.getIndex(OptionPricerField.MAKER));

		// A null request is refused rather than giving an empty set.
		assertThrows(TradeSearchException.class, () -> new RedisSearchIndexes(null));
		// A criterion without operands fails.
		assertThrows(TradeSearchException.class, () -> new RedisSearchIndexes(request(TradeSearchType.OPTIONS,
				crit(new StatusCriterion(), Operator.EQUALS))));
		// A CASH request fails, here with a status criterion that has its operand.
		assertThrows(TradeSearchException.class, () -> new RedisSearchIndexes(request(TradeSearchType.CASH,
				crit(new StatusCriterion(), Operator.EQUALS, "C"))));
		// AccountCriterion fails under OPTIONS.
		assertThrows(TradeSearchException.class, () -> new RedisSearchIndexes(request(TradeSearchType.OPTIONS,
				crit(new AccountCriterion(), Operator.EQUALS, "A1"))));
		// Two trade-date criteria that together describe a range still fail, unlike the single
		// BETWEEN_RANGE criterion of the first request.
		assertThrows(TradeSearchException.class, () -> new RedisSearchIndexes(request(TradeSearchType.OPTIONS,
				crit(new TradeDateCriterion(), Operator.GREATER_THAN_OR_EQUAL, LocalDate.of(2024, 3, 1)),
				crit(new TradeDateCriterion(), Operator.LESS_THAN, LocalDate.of(2024, 4, 1)))));
	}
}
