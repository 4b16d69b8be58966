/*
 * Wraps an executed trade order as an outgoing FIX trade completion message for one provider. The
 * executed side picks which provider quote id belongs to the trade, and setTradeRequest copies
 * prices in from the earlier trade request. write serializes the given order between the
 * transformer filter's hooks.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.FixOptionProviderAPI;
import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.fix.serializer.TradeCompletionSerializer;
import com.mibevo.core.options.fix.values.FixSide;

public class RequestorTradeCompletion implements RequestorBusinessMessage  {

    private final TradeCompletionSerializer serializer;
    private final FixOptionProviderAPI providerAPI;
    private final OptionOrder tradeOrder;

    public RequestorTradeCompletion(FixOptionProviderAPI providerAPI, OptionOrder tradeOrder) {
        this.providerAPI = providerAPI;
        this.tradeOrder = tradeOrder;
        serializer = FixTransformerFactory.getTradeCompletionSerializer();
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
        return tradeOrder.getClient();
    }

    public PriceSide getExecutedSide() {

        PriceSide defaultValue = null;
        return FixSide.getPriceSideOfOrder(getOrder(), defaultValue);

    }

    public String getProviderQuoteId() {
        PriceSide executedSide = getExecutedSide();
        // Looks up the provider quote id for the executed side; for example, it returns the ask
        // quote id when the order's side is ask.
        return getOrder().getProviderQuoteId(executedSide);
    }

    public void setTradeRequest(OptionOrder tradeRequest) {
        // A null request leaves the trade order unchanged. Otherwise prices are copied with no
        // side passed, and with quote parameters, calculated amounts and strike-type changes
        // switched off, the same options RequestorNewOrderMultileg.setQuote uses.
        if (tradeRequest != null) {
            PriceSide priceSide = null;
            boolean includeQuoteParams = false;
            boolean copyCalculatedAmounts = false;
            boolean changeStrikeType = false;
            tradeOrder.copyPricesFrom(tradeRequest, priceSide, includeQuoteParams, copyCalculatedAmounts, changeStrikeType);
        }
    }

    public OptionOrder getOrder() {
        return tradeOrder;
    }

    @Override
    public long getMibevoRequestId() {
        return getOrder().getMibevoRequestId();
    }

    @Override
    public void write(final OptionOrder order, Negotiation negotiation, final FixMsgBuilder builder) {
        FixTransformerFilter filter = FixTransformerFactory.getFixTransformerFilter();
        filter.beforeSerialization(getMessageType(), order, negotiation);

        serializer.writeTradeCompletion(builder, getProvider(), order, negotiation.getOrderIndex());

        filter.afterSerialization(getMessageType(), order, negotiation);
    }
}
