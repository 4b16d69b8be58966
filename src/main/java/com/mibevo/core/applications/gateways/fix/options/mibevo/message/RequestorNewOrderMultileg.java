/*
 * Wraps a trade order bound for a provider as an outgoing FIX new order multileg message. Name and
 * type come from the shared serializer, the provider from the provider API and the requestor from
 * the order. The side helpers pick the provider quote id for the order's side or its opposite,
 * setQuote copies prices in from a quote, and write serializes between the transformer filter's
 * hooks.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.FixOptionProviderAPI;
import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.fix.serializer.NewOrderMultilegSerializer;
import com.mibevo.core.options.fix.values.FixSide;

public class RequestorNewOrderMultileg implements RequestorBusinessMessage {

    private final NewOrderMultilegSerializer serializer;
    private final FixOptionProviderAPI providerAPI;
    private final OptionOrder tradeOrder;

    public RequestorNewOrderMultileg(FixOptionProviderAPI providerAPI, OptionOrder tradeOrder) {
        this.providerAPI = providerAPI;
        this.tradeOrder = tradeOrder;
        serializer = FixTransformerFactory.getNewOrderMultilegSerializer();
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

    public PriceSide getRequestedSide() {

        PriceSide defaultValue = null;
        return FixSide.getPriceSideOfOrder(getOrder(), defaultValue);

    }

    public String getProviderQuoteId() {
        PriceSide requestedSide = getRequestedSide();
        return getOrder().getProviderQuoteId(requestedSide);
    }

    public String getOppositeProviderQuoteId() {
        PriceSide requestedSide = getRequestedSide();
        // Uses the flipped requested side; for example, it returns the bid quote id when the
        // order's side is ask.
        return getOrder().getProviderQuoteId(requestedSide.getFlip());
    }

    public void setQuote(OptionOrder quote) {
        // A null quote is ignored. Otherwise prices are copied with no side passed, and with quote
        // parameters, calculated amounts and strike-type changes all switched off.
        if (quote != null) {
            PriceSide priceSide = null;
            boolean includeQuoteParams = false;
            boolean copyCalculatedAmounts = false;
            boolean changeStrikeType = false;
            tradeOrder.copyPricesFrom(quote, priceSide, includeQuoteParams, copyCalculatedAmounts, changeStrikeType);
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

        serializer.writeNewOrderMultileg(builder, getProvider(), order, negotiation.getOrderIndex());

        filter.afterSerialization(getMessageType(), order, negotiation);
    }
}
