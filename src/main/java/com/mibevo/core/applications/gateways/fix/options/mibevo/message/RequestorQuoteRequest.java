/*
 * Wraps an order as an outgoing FIX quote request of a given quote type for one provider. Before
 * writing, checkRequestedTradeIsSupported can reject an order without accounts, and isOnSef
 * reports whether the order or its hedge uses the SEF venue. write passes the order through
 * OptionOrderSideHelper using the serializer's configuration, then serializes the result between
 * the transformer filter's hooks.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.FixOptionProviderAPI;
import com.mibevo.core.applications.gateways.fix.options.OptionQuoteType;
import com.mibevo.core.applications.gateways.fix.options.TradeNotSupportedException;
import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.fix.serializer.QuoteRequestSerializer;
import com.mibevo.core.sef.model.SEFVenue;

public class RequestorQuoteRequest implements RequestorBusinessMessage {

    private final QuoteRequestSerializer serializer;
    private final FixOptionProviderAPI providerAPI;
    private final OptionOrder order;
    private final OptionQuoteType quoteType;

    public RequestorQuoteRequest(FixOptionProviderAPI providerAPI, OptionOrder order, OptionQuoteType quoteType) {
        serializer = FixTransformerFactory.getQuoteRequestSerializer();
        this.providerAPI = providerAPI;
        this.order = order;
        this.quoteType = quoteType;
        enrichOrder();
    }

    @Override
    public String getMessageName() {
        return serializer.getMessageName();
    }

    @Override
    public FixMsgType getMessageType() {
        return serializer.getMessageType();
    }

    @Override
    public String getProvider() {
        return providerAPI.getProvider();
    }

    @Override
    public String getRequestor() {
        return order.getClient();
    }

    @Override
    public long getMibevoRequestId() {
        return order.getMibevoRequestId();
    }

    @Override
    public void write(final OptionOrder order, Negotiation negotiation, final FixMsgBuilder builder) {
        // The helper's result replaces the argument for both filter hooks and the serializer, so
        // the filter sees exactly the order that is written.
        OptionOrder orderToWrite = OptionOrderSideHelper.flipOneWaySellQuoteRequestSides(serializer.getConfiguration(),
                order);

        FixTransformerFilter filter = FixTransformerFactory.getFixTransformerFilter();
        filter.beforeSerialization(getMessageType(), orderToWrite, negotiation);

        // The quote type fixed at construction is passed with every write.
        serializer.writeQuoteRequest(builder, getProvider(), orderToWrite, negotiation.getOrderIndex(), quoteType);

        filter.afterSerialization(getMessageType(), orderToWrite, negotiation);
    }

    private void enrichOrder() {
    }

    public void checkRequestedTradeIsSupported() throws TradeNotSupportedException {
        verifyOrderHasAtLeastOneAccount(order);
    }

    public boolean isOnSef() {
        return order.getSefVenue() == SEFVenue.SEF || order.getHedgeSefVenue() == SEFVenue.SEF;
    }

    private void verifyOrderHasAtLeastOneAccount(final OptionOrder order) throws TradeNotSupportedException {
        // An empty account set is rejected with TradeNotSupportedException. The check runs only
        // when checkRequestedTradeIsSupported is called, not in the constructor.
        if (order.getAccountsAsSet().isEmpty()) {
            throw new TradeNotSupportedException("Order must have at least 1 account.");
        }
    }
}
