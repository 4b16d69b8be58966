/*
 * Turns option orders into a batch of rows for the OPTION_EVENTS table, and hands that batch to a
 * caller's work unit as one prepared statement only when every order succeeds. The public entry
 * creates a visitor. The event type walks each order's descriptors and calls back into visit,
 * which binds one row per descriptor and adds it to the batch. Since visit cannot throw a checked
 * exception, a failure is parked in a field and handle rethrows it after that order. Whatever the
 * result, the handler's fields are cleared and any statement it still owns is closed before
 * returning.
 */
package com.mibevo.core.applications.options.database;

import com.mibevo.core.data.DBWorkUnit;
import com.mibevo.core.data.LoggablePreparedStatement;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.TrueFalse;
import com.mibevo.core.options.event.BasicOptionEventDescriptor;
import com.mibevo.core.options.event.OptionEventDescriptorVisitor;
import com.mibevo.core.options.event.OptionEventType;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class OptionEventDBHelper {
    /**
     * Used both as the table in the INSERT text and as the name passed with it to
     * LoggablePreparedStatement.prepare.
     */
    public static final String tableName = "OPTION_EVENTS";

    /**
     * Returns true when every order succeeds, adding at most one statement to the work unit.
     * Returns false, adding nothing, for an empty order list or when any order's descriptors fail
     * to process. A SQLException from binding or batching is thrown instead.
     */
    public static boolean prepareOptionEventInsertWorkUnit(Connection connection, DBWorkUnit workUnit,
                                                           OptionEventType type, String[] destinations, OptionOrder... optionOrders)
            throws SQLException {
        // Each call has a handler of its own, whose fields hold the state of that call, so calls
        // on other threads do not share it.
        return new OptionEventInsertHandler().handle(connection, workUnit, type, destinations, optionOrders);
    }

    /**
     * Holds the connection, the one statement shared by all orders of a call, and the first
     * SQLException raised while visiting; all three are set only during handle.
     */
    private static class OptionEventInsertHandler implements OptionEventDescriptorVisitor{

        private Connection connection;
        /**
         * Set by visit, which cannot throw a checked exception, and read by handle right after
         * each order.
         */
        private SQLException lastException;
        private LoggablePreparedStatement insertValuesStatement;

        OptionEventInsertHandler() {
            insertValuesStatement = null;
        }

        public boolean handle(Connection connection, DBWorkUnit workUnit,
                              OptionEventType type, String[] destinations, OptionOrder... optionOrders)
                throws SQLException{

            this.connection = connection;

            try{
                // An empty order list starts false and stays false, so nothing reaches the work
                // unit.
                boolean success = optionOrders.length > 0;

                for (OptionOrder optionOrder : optionOrders){
                    // With &&, once one order returns false the later orders are never passed to
                    // processDescriptors. For example, with three orders and the second failing,
                    // the third is skipped and the call returns false.
                    success = success && type.processDescriptors(optionOrder, destinations, this);

                    // Checked after every order, so a binding failure stops the loop at the order
                    // where it happened rather than after all of them.
                    rethrowLastException();
                }

                // The statement goes to the work unit only when every order succeeded. Otherwise
                // reset() closes it, dropping the rows batched so far.
                if (success) populateWorkUnit(workUnit);

                return success;
            }
            finally{
                reset();
            }
        }

        /**
         * If no descriptor was visited, no statement was ever prepared, so the work unit gets
         * nothing even though the call reports success.
         */
        private void populateWorkUnit(DBWorkUnit workUnit){
            if (insertValuesStatement != null){
                workUnit.addStatement(insertValuesStatement);
                // Dropping the reference hands ownership to the work unit; otherwise reset in
                // handle's finally block would close the statement just added.
                insertValuesStatement = null;
            }
        }

        @Override
        public void visit(BasicOptionEventDescriptor optionEventDescriptor) {
            try{
                // After the first failure the remaining descriptors are not bound, but they are
                // still released below.
                if (lastException != null) return;

                try{
                    prepareInsertValuesStatement();
                    bindParameters(optionEventDescriptor);
                    insertValuesStatement.addBatch();
                }
                catch(SQLException e){
                    lastException = e;
                }
            }
            finally{
                // Inside finally, so every descriptor passed in is released, whether it was bound,
                // skipped or failed.
                optionEventDescriptor.release();
            }
        }

        private void prepareInsertValuesStatement() throws SQLException{
            // Prepared on the first descriptor and reused for every later one in the same call, so
            // all rows of all orders share one batch.
            if (insertValuesStatement == null) {
                insertValuesStatement = LoggablePreparedStatement.prepare(connection, tableName,
                        "INSERT INTO "+tableName+"(OPTION_TRADE_ID, PARTICIPANT_ID, POMS_EVENT, PROVIDER_QUOTE_NUM, ORDER_SIDE, VENUE, NON_PRICE_FORMING_TRADE, CUSTOMER_TRADE_CAPACITY, PROVIDER_TRADE_CAPACITY) VALUES (?, ?, ?, ?, ?,?,?,?,?)");
            }
        }

        /**
         * Parameter positions 1 to 9 follow the column order of the INSERT, so the two lists must
         * be changed together.
         */
        private void bindParameters(BasicOptionEventDescriptor optionEventDescriptor) throws SQLException{
            insertValuesStatement.setLong(1, "OPTION_TRADE_ID", optionEventDescriptor.getOptionTradeId());
            insertValuesStatement.setOptionalLong(2, "PARTICIPANT_ID", optionEventDescriptor.getParticipantId());
            insertValuesStatement.setLong(3, "POMS_EVENT", optionEventDescriptor.getType().getPOMSEvent().getCode());
            insertValuesStatement.setOptionalInt(4, "PROVIDER_QUOTE_NUM", optionEventDescriptor.getProviderQuoteNum());

            // A missing side is bound with setNull typed VARCHAR, while the four optional values
            // below pass a null string to setString.
            if (optionEventDescriptor.getOrderSide() == null) {
                insertValuesStatement.setNull(5, "ORDER_SIDE", Types.VARCHAR);
            }else{
                insertValuesStatement.setString(5, "ORDER_SIDE", optionEventDescriptor.getOrderSide().getShortName());
            }
            if (optionEventDescriptor.getVenue() == null) {
                insertValuesStatement.setString(6, "VENUE", null);
            }else{
                insertValuesStatement.setString(6, "VENUE", optionEventDescriptor.getVenue().getNameForDB());
            }
            if (optionEventDescriptor.getNonPriceFormingTrade() == null) {
                insertValuesStatement.setString(7, "NON_PRICE_FORMING_TRADE", null);
            }else{
                insertValuesStatement.setString(7, "NON_PRICE_FORMING_TRADE", TrueFalse.fromBoolean(optionEventDescriptor.getNonPriceFormingTrade()).getShortName());
            }
            if (optionEventDescriptor.getCustomerTradeCapacity() == null) {
                insertValuesStatement.setString(8, "CUSTOMER_TRADE_CAPACITY", null);
            }else{
                insertValuesStatement.setString(8, "CUSTOMER_TRADE_CAPACITY", optionEventDescriptor.getCustomerTradeCapacity().getNameForDB());
            }
            if (optionEventDescriptor.getProviderTradeCapacity() == null) {
                insertValuesStatement.setString(9, "PROVIDER_TRADE_CAPACITY", null);
            }else{
                insertValuesStatement.setString(9, "PROVIDER_TRADE_CAPACITY", optionEventDescriptor.getProviderTradeCapacity().getNameForDB());
            }
        }

        private void rethrowLastException() throws SQLException{
            if (lastException != null){
                throw lastException;
            }
        }

        /**
         * Runs in handle's finally block, so the handler is cleared whether handle returned true,
         * returned false or threw.
         */
        private void reset(){
            connection = null;
            lastException = null;
            // A statement not handed to the work unit is closed; a failure to close it does not
            // hide the call's own result or exception.
            try{
                if (insertValuesStatement != null) insertValuesStatement.close();
            }
            catch(SQLException e){}
            insertValuesStatement = null;
        }
    }
}
