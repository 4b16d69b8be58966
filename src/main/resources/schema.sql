-- The tables of the database helpers (applications.options.database, poms4db, poms4db2) and of
-- the quote router's USI namespaces, on PostgreSQL, with what their Oracle SQL calls that
-- PostgreSQL lacks. Names are unquoted, so labels match in any case. Created in the current
-- schema; running it again changes nothing:
--   psql -h 127.0.0.1 -U postgres -d test -f src/main/resources/schema.sql

-- Oracle's to_char of a number alone.
CREATE OR REPLACE FUNCTION to_char(numeric) RETURNS text LANGUAGE sql IMMUTABLE STRICT AS $$ SELECT $1::text $$;

-- Oracle's dictionary views of the current schema, with upper-case names, as SpinnerPKHelper reads them.
CREATE OR REPLACE VIEW all_constraints AS
SELECT upper(constraint_schema)::text AS owner, upper(constraint_name)::text AS constraint_name,
	CASE constraint_type WHEN 'PRIMARY KEY' THEN 'P' WHEN 'FOREIGN KEY' THEN 'R' WHEN 'UNIQUE' THEN 'U' ELSE 'C' END AS constraint_type,
	upper(table_name)::text AS table_name, 'ENABLED'::text AS status
FROM information_schema.table_constraints WHERE constraint_schema = current_schema();

CREATE OR REPLACE VIEW all_cons_columns AS
SELECT upper(constraint_schema)::text AS owner, upper(constraint_name)::text AS constraint_name,
	upper(table_name)::text AS table_name, upper(column_name)::text AS column_name, ordinal_position::integer AS position
FROM information_schema.key_column_usage WHERE constraint_schema = current_schema();

CREATE OR REPLACE VIEW all_tab_columns AS
SELECT upper(table_schema)::text AS owner, upper(table_name)::text AS table_name, upper(column_name)::text AS column_name,
	CASE WHEN data_type IN ('character varying', 'character', 'text') THEN 'VARCHAR2'
		WHEN data_type IN ('numeric', 'bigint', 'integer', 'smallint') THEN 'NUMBER'
		ELSE upper(data_type) END::text AS data_type
FROM information_schema.columns WHERE table_schema = current_schema();

-- Option orders (OptionOMSTradeDBHelper): a trade row per version, its legs by structure, their requirements.
CREATE TABLE IF NOT EXISTS option_trades (
	option_trade_id bigint PRIMARY KEY, root_trade_id bigint, version bigint, mibevo_id bigint,
	mibevo_request_id bigint, orderbook_id bigint, client_order_id varchar(64), off_core_id varchar(64),
	participant_a_id bigint, participant_a varchar(64), participant_b varchar(64), client varchar(64),
	user_name varchar(64), maker_taker varchar(5), ccy_pair_id bigint, ccy1 varchar(3) NOT NULL,
	ccy2 varchar(3) NOT NULL, premium_ccy varchar(3), status varchar(16) NOT NULL, trade_date date,
	execution_method varchar(8), hedge_type varchar(8), executing_provider varchar(64), usi varchar(64));
CREATE TABLE IF NOT EXISTS option_legs (
	option_trade_id bigint NOT NULL, option_leg_id bigint PRIMARY KEY, leg_num integer NOT NULL,
	structure_num integer NOT NULL, structure_type_id integer NOT NULL, sub_strategy varchar(16),
	ccy1 varchar(3) NOT NULL, ccy2 varchar(3) NOT NULL, side varchar(3), call_put varchar(1), contract varchar(16),
	strike_type varchar(8), strike numeric, notional_ccy varchar(3), notional_amt numeric, counter_amt numeric,
	cut varchar(16), expiry_date date, delivery_date date, settlement_type varchar(16),
	UNIQUE (option_trade_id, leg_num));
CREATE TABLE IF NOT EXISTS option_requirements (
	option_trade_id bigint NOT NULL, leg_num integer NOT NULL, req_num integer NOT NULL, account varchar(64),
	side varchar(3), amount numeric, lei varchar(20), PRIMARY KEY (option_trade_id, leg_num, req_num));
CREATE TABLE IF NOT EXISTS option_oms_trades (LIKE option_trades INCLUDING ALL);
CREATE TABLE IF NOT EXISTS option_oms_legs (LIKE option_legs INCLUDING ALL);
CREATE TABLE IF NOT EXISTS option_oms_requirements (LIKE option_requirements INCLUDING ALL);

-- The hedges of OMS option trades (OptionHedgeTradeDBHelper), by OTID = OPTION_OMS_TRADES.OPTION_TRADE_ID.
CREATE TABLE IF NOT EXISTS option_oms_hedge_legs (
	otid bigint NOT NULL, leg_id integer NOT NULL, cust_buy_sell varchar(4), dealt_ccy varchar(3),
	dealt_amt numeric, contra_amt numeric, value_date date, PRIMARY KEY (otid, leg_id));
CREATE TABLE IF NOT EXISTS option_oms_hedge_requirements (
	otid bigint NOT NULL, leg_id integer NOT NULL, req_id integer NOT NULL, account varchar(64),
	cust_buy_sell varchar(4), dealt_amt numeric, PRIMARY KEY (otid, leg_id, req_id));

-- Option events (OptionEventDBHelper).
CREATE TABLE IF NOT EXISTS option_events (
	option_trade_id bigint NOT NULL, participant_id bigint, poms_event bigint NOT NULL, provider_quote_num integer,
	order_side varchar(4), venue varchar(8), non_price_forming_trade varchar(1), customer_trade_capacity varchar(8),
	provider_trade_capacity varchar(8));

-- Cash trades: RPT keys them by GTMSID and AMEND_SEQ, ORION by OTID; both share these tables.
CREATE TABLE IF NOT EXISTS trade (
	otid bigint, gtmsid varchar(32), amend_seq integer, streaming_id varchar(32), deal_date timestamp,
	trade_date date, prov_user_name varchar(64), prov_group_full_name varchar(64), provider varchar(64),
	cust_user_name varchar(64), customer varchar(64), comp_flag varchar(1), man_flag varchar(1),
	auto_flag varchar(1), trans_type varchar(32), base_ccy varchar(3), terms_ccy varchar(3), dealt_ccy varchar(3),
	dealt_amt numeric, contra_amt numeric, mis numeric, tot_legs integer, order_batch_id bigint,
	order_batch_count bigint, app_version varchar(32), status varchar(2), source varchar(16), trade_type varchar(2),
	accept_date timestamp, oms_order_id bigint, amend_status varchar(16), create_date timestamp,
	update_date timestamp, is_active varchar(1), sef_flag varchar(1), settlement_ccy varchar(3));
CREATE TABLE IF NOT EXISTS legs (
	otid bigint, trade_gtmsid varchar(32), trade_amend_seq integer, leg_id integer NOT NULL,
	cust_buy_sell varchar(4), spot_date date, value_date date, tenor varchar(16), dealt_amt numeric,
	contra_amt numeric, risk_amt numeric, total_reqs integer, fixing_date date, dealt_ccy varchar(3),
	leg_usi varchar(64), leg_upi varchar(64));
CREATE TABLE IF NOT EXISTS requirements (
	otid bigint, trade_gtmsid varchar(32), trade_amend_seq integer, leg_id integer NOT NULL, req_id integer NOT NULL,
	account varchar(64), cust_buy_sell varchar(4), dealt_amt numeric, req_usi varchar(64));
CREATE TABLE IF NOT EXISTS internal_external_order_assoc (internal_gtmsid varchar(32), external_order_id varchar(64));
CREATE TABLE IF NOT EXISTS oms_orders (oms_o_id bigint PRIMARY KEY, status varchar(16), trade_gtmsid varchar(32));
CREATE TABLE IF NOT EXISTS executions (
	trade_gtmsid varchar(32) NOT NULL, leg_id integer, execution_seq integer, dealt_amt numeric,
	rate_comp_side varchar(3), ccy_pair varchar(7), account varchar(64), customer_name varchar(64),
	provider_name varchar(64), trade_date date, deal_date timestamp, deal_date_yyyymmdd varchar(8),
	spot_rate numeric, forward_pts numeric, all_in_rate numeric, ind_spot_rate numeric, ind_forward_pts numeric,
	ind_all_in_rate numeric, benchmark_spot_rate numeric, benchmark_forward_pts numeric,
	benchmark_all_in_rate numeric, ro_type_name varchar(32), algo_name varchar(64), avg_price numeric,
	exec_core_id bigint);
CREATE TABLE IF NOT EXISTS trade_fixing_order_details (
	otid bigint NOT NULL, fixing_series varchar(32), fixing_date varchar(16), fixing_time varchar(16),
	fixing_timezone_code varchar(16), maker_fixing_key varchar(64), fixing_ref_spot_rate varchar(32),
	fixing_ref_cust_diff_pct varchar(32), fixing_ref_deviation varchar(32), fixing_ref_price_diff varchar(32),
	fixing_ref_side varchar(8), fixing_ref_exceed varchar(1));

-- The providers' last and indicative quotes of a cash RFQ per value date (TradeLastQuotesDBHelper).
CREATE TABLE IF NOT EXISTS tm_last_1102 (
	trade_gtmsid varchar(32) NOT NULL, provider_name varchar(64), value_date varchar(8), bid_spot_rate numeric,
	bid_forwart_pts numeric, bid_all_in_rate numeric, ask_spot_rate numeric, ask_forwart_pts numeric,
	ask_all_in_rate numeric, contra_amt numeric, diff_currency varchar(3), diff_amount numeric, mid_rate numeric);
CREATE TABLE IF NOT EXISTS tm_last_1102_mibevo_iq (
	trade_gtmsid varchar(32) NOT NULL, provider_name varchar(64), value_date varchar(8), bid_spot_rate numeric,
	bid_forward_pts numeric, bid_all_in_rate numeric, ask_spot_rate numeric, ask_forward_pts numeric,
	ask_all_in_rate numeric, contra_amt numeric, diff_currency varchar(3), diff_amount numeric, mid_rate numeric);
CREATE TABLE IF NOT EXISTS trade_last_quotes (
	trade_gtmsid bigint NOT NULL, provider_name varchar(64), value_date date, bid_spot_rate numeric,
	bid_forward_pts numeric, bid_all_in_rate numeric, ask_spot_rate numeric, ask_forward_pts numeric,
	ask_all_in_rate numeric, contra_amt numeric, diff_currency varchar(3), diff_amount numeric, mid_rate numeric);
CREATE TABLE IF NOT EXISTS trade_last_quotes_mibevo_iq (LIKE trade_last_quotes);

-- The USI namespaces of SEF and of other trades (USINameSpaceSource).
CREATE TABLE IF NOT EXISTS usi_namespace (sef_namespace varchar(32), non_sef_namespace varchar(32));

-- The audit table that spinner3 reads: one row per changed column of a watched table, PRIMARY_KEY
-- its key values joined by commas, CREATED_ON the wall clock of the spinner's audit.timezone.
CREATE TABLE IF NOT EXISTS admin_audit (
	audit_id bigint PRIMARY KEY, operation varchar(16), table_name varchar(64), primary_key varchar(256),
	column_name varchar(64), new_value varchar(4000), old_value varchar(4000), created_on timestamp NOT NULL);

-- The providers that quote option orders automatically (ProviderResolverFactory).
CREATE TABLE IF NOT EXISTS option_providers (provider_id bigint PRIMARY KEY);
