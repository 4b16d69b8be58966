/*
 * Holds one process-wide set of FIX option serializers and deserializers, the two tag-resolution
 * configurations they were built with, and a replaceable transformer filter, all as static state.
 * Message classes fetch these shared instances through the getters. A change made through
 * enableTagResolution, disableTagResolution or setDefaultPriceFormat therefore affects every
 * message serialized or parsed afterwards. Both configurations start from the same preset built by
 * initConfiguration, and init resets their tag resolutions to that preset.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.options.OptionPriceCalculationFormat;
import com.mibevo.core.options.fix.deserializer.FixDeserializerConfiguration;
import com.mibevo.core.options.fix.deserializer.MarketDataSnapshotDeserializer;
import com.mibevo.core.options.fix.deserializer.QuoteDeserializer;
import com.mibevo.core.options.fix.serializer.FixSerializerConfiguration;
import com.mibevo.core.options.fix.serializer.NewOrderMultilegSerializer;
import com.mibevo.core.options.fix.serializer.QuoteCancelSerializer;
import com.mibevo.core.options.fix.serializer.QuoteRequestSerializer;
import com.mibevo.core.options.fix.serializer.TradeCompletionSerializer;
import com.mibevo.core.options.fix.tag.TagResolutionConfiguration;
import com.mibevo.core.options.fix.tag.TagResolutionType;

public class FixTransformerFactory {

    /**
     * Static fields initialize in textual order, so both configurations must stay declared above
     * the serializers and deserializers that take them; if moved below, those constructors would
     * receive null.
     */
    private static final FixSerializerConfiguration SERIALIZER_CONFIGURATION = createSerializerConfiguration();
    private static final FixDeserializerConfiguration DESERIALIZER_CONFIGURATION = createDeserializerConfiguration();

    private static final QuoteRequestSerializer QUOTE_REQUEST_SERIALIZER = new QuoteRequestSerializer(SERIALIZER_CONFIGURATION);
    private static final QuoteCancelSerializer QUOTE_CANCEL_SERIALIZER = new QuoteCancelSerializer();
    private static final NewOrderMultilegSerializer NEW_ORDER_MULTILEG_SERIALIZER = new NewOrderMultilegSerializer(SERIALIZER_CONFIGURATION);
    private static final TradeCompletionSerializer TRADE_COMPLETION_SERIALIZER = new TradeCompletionSerializer(SERIALIZER_CONFIGURATION);

    private static final QuoteDeserializer QUOTE_DESERIALIZER = new QuoteDeserializer(DESERIALIZER_CONFIGURATION);
    private static final MarketDataSnapshotDeserializer MARKET_DATA_SNAPSHOT_DESERIALIZER = new MarketDataSnapshotDeserializer();

    /**
     * Not final, because setFixTransformerFilter swaps it. Each message write or parse reads it
     * afresh through getFixTransformerFilter. It starts as the no-op filter.
     */
    private static FixTransformerFilter FIX_TRANSFORMER_FILTER = NoopFixTransformerFilter.getInstance();



    public static FixSerializerConfiguration createSerializerConfiguration() {
        return initConfiguration(new FixSerializerConfiguration());
    }

    public static FixDeserializerConfiguration createDeserializerConfiguration() {
        return initConfiguration(new FixDeserializerConfiguration());
    }

    /**
     * Applies the shared preset in place and returns the same object. Everything is first switched
     * off, then exactly three resolutions are switched on, and the two raw leg-price formats are
     * explicitly switched off. The generic bound lets one method serve both serializer and
     * deserializer configurations.
     */
    private static <T extends TagResolutionConfiguration> T initConfiguration(T configuration) {
        configuration.disableAllTagResolutions();
        configuration.enableTagResolution(TagResolutionType.PROVIDER_ACCOUNT_MAPPING);
        configuration.enableTagResolution(TagResolutionType.VOL_PERCENTAGE_SCALING);
        configuration.enableTagResolution(TagResolutionType.LEGACY_LEG_PRICE_SIDE_MAPPING);
        configuration.disableTagResolution(TagResolutionType.STORE_LEG_PRICE_IN_RAW_FORMAT);
        configuration.disableTagResolution(TagResolutionType.PUBLISH_LEG_PRICE_IN_RAW_FORMAT);

        return configuration;
    }

    /**
     * Re-applies the preset to the existing shared configurations, which undoes earlier enable or
     * disable calls for tag resolutions. It does not touch the default price format and does not
     * clear the quote deserializer's message processor.
     */
    public static void init() {
        initConfiguration(SERIALIZER_CONFIGURATION);
        initConfiguration(DESERIALIZER_CONFIGURATION);
    }

    public static FixSerializerConfiguration getSerializerConfiguration() {
        return SERIALIZER_CONFIGURATION;
    }

    public static FixDeserializerConfiguration getDeserializerConfiguration() {
        return DESERIALIZER_CONFIGURATION;
    }

    public static QuoteRequestSerializer getQuoteRequestSerializer() {
        return QUOTE_REQUEST_SERIALIZER;
    }

    public static QuoteCancelSerializer getQuoteCancelSerializer() {
        return QUOTE_CANCEL_SERIALIZER;
    }

    public static NewOrderMultilegSerializer getNewOrderMultilegSerializer() {
        return NEW_ORDER_MULTILEG_SERIALIZER;
    }

    public static TradeCompletionSerializer getTradeCompletionSerializer() {
        return TRADE_COMPLETION_SERIALIZER;
    }

    public static QuoteDeserializer getQuoteDeserializer() {
        return QUOTE_DESERIALIZER;
    }

    public static MarketDataSnapshotDeserializer getMarketDataSnapshotDeserializer() {
        return MARKET_DATA_SNAPSHOT_DESERIALIZER;
    }

    /**
     * Changes both configurations together, then clears the quote deserializer's message
     * processor. Only that deserializer is cleared; the other shared instances are left as they
     * are.
     */
    public static void enableTagResolution(TagResolutionType type) {
        SERIALIZER_CONFIGURATION.enableTagResolution(type);
        DESERIALIZER_CONFIGURATION.enableTagResolution(type);
        QUOTE_DESERIALIZER.clearMessageProcessor();
    }

    public static void disableTagResolution(TagResolutionType type) {
        SERIALIZER_CONFIGURATION.disableTagResolution(type);
        DESERIALIZER_CONFIGURATION.disableTagResolution(type);
        QUOTE_DESERIALIZER.clearMessageProcessor();
    }

    /**
     * Sets the default on both configurations, without the message processor clearing that the
     * tag-resolution setters do.
     */
    public static void setDefaultPriceFormat(OptionPriceCalculationFormat f) {
        SERIALIZER_CONFIGURATION.setDefaultPriceFmt(f);
        DESERIALIZER_CONFIGURATION.setDefaultPriceFmt(f);
    }

    public static FixTransformerFilter getFixTransformerFilter() {
        return FIX_TRANSFORMER_FILTER;
    }

    public static void setFixTransformerFilter(FixTransformerFilter fixTransformerFilter) {
        // A null argument restores the no-op filter, so null is never stored and callers can
        // invoke the filter's hooks without a null check.
        if (fixTransformerFilter == null)
            FIX_TRANSFORMER_FILTER = NoopFixTransformerFilter.getInstance();
        else
            FIX_TRANSFORMER_FILTER = fixTransformerFilter;
    }

}
