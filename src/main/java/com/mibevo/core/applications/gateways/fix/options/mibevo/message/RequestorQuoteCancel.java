/*
 * Wraps a quote cancel order as an outgoing FIX message for one provider. Once setQuoteRequest
 * supplies the original quote request, the requestor and request id are taken from that request
 * instead of from the cancel order. write serializes the order it is given between the transformer
 * filter's hooks.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.FixOptionProviderAPI;
import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.values.FixMsgType;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.fix.serializer.QuoteCancelSerializer;

public class RequestorQuoteCancel implements RequestorBusinessMessage {

    private final QuoteCancelSerializer serializer;
    private final FixOptionProviderAPI providerAPI;
    private final OptionOrder quoteCancel;

    /**
     * Optional; while it is null, the cancel order itself answers getRequestor and
     * getMibevoRequestId.
     */
    private OptionOrder quoteRequest;

    public RequestorQuoteCancel(FixOptionProviderAPI providerAPI, OptionOrder quoteCancel) {
        this.providerAPI = providerAPI;
        this.quoteCancel = quoteCancel;
        serializer = FixTransformerFactory.getQuoteCancelSerializer();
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
        return getOrder().getClient();
    }

    @Override
    public void write(final OptionOrder order, Negotiation negotiation, final FixMsgBuilder builder) {
        FixTransformerFilter filter = FixTransformerFactory.getFixTransformerFilter();
        filter.beforeSerialization(getMessageType(), order, negotiation);

        // Unlike the other outgoing messages, no provider is passed to this serializer.
        serializer.writeQuoteCancel(builder, order, negotiation.getOrderIndex());

        filter.afterSerialization(getMessageType(), order, negotiation);
    }

    /**
     * Passing null switches getOrder back to the cancel order.
     */
    public void setQuoteRequest(OptionOrder quoteRequest) {
        this.quoteRequest = quoteRequest;
    }

    @Override
    public long getMibevoRequestId() {
        return getOrder().getMibevoRequestId();
    }

    private OptionOrder getOrder() {
        return quoteRequest == null ? quoteCancel : quoteRequest;
    }
}
