/*
 * Represents a quote received from a provider. It is parsed from a FIX message by the shared quote
 * deserializer as soon as it is constructed, checked by validate, and then copied into an
 * OptionOrder. populateOptionOrder runs the current transformer filter around the copy and, when
 * both bid and ask quote ids are present, derives a mid-market value.
 * populateCalculatedPriceProperties can then rebuild each leg's premium from total premium and
 * spot.
 */
package com.mibevo.core.applications.gateways.fix.options.mibevo.message;

import com.mibevo.core.applications.gateways.fix.options.mibevo.Negotiation;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.FixStandardHeader;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderUtils;
import com.mibevo.core.options.OptionPrice;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.PricedOptionTrade;
import com.mibevo.core.options.SolveForField;
import com.mibevo.core.options.fix.deserializer.QuoteDeserializer;
import com.mibevo.core.options.fix.values.FixSide;
import com.mibevo.core.util.FXAPrice;
import com.mibevo.core.util.Strings;

public class ProviderQuote extends QuoteDeserializer.Quote implements ProviderBusinessMessage {

    /**
     * Minimum scale for a leg's price field before its premium is reset from the total premium.
     */
    protected static final int PRICE_SCALE = 6;

    private final QuoteDeserializer deserializer;

    public ProviderQuote(FixStandardHeader header, FixMsgParser parser) throws Exception {
        super(header);
        // The field must be assigned before parse, which fills this object's inherited quote
        // fields from the parser.
        deserializer = FixTransformerFactory.getQuoteDeserializer();

        deserializer.parse(parser, this);
    }

    @Override
    public boolean validate(final StringBuilder cause) {
        // The checks run in order and stop at the first missing field, so cause receives at most
        // one message. When all four fields are present, the method returns true and leaves cause
        // untouched.
        boolean validationResult = true;

        if (!isSetQuoteReqID()) {
            validationResult = false;
            cause.append(getMessageName()).append(" message is missing required QuoteReqID");
        } else if (Strings.isNullOrEmpty(getQuoteID())) {
            validationResult = false;
            cause.append(getMessageName()).append(" message is missing required QuoteID");
        } else if (getSide() == null) {
            validationResult = false;
            cause.append(getMessageName()).append(" message is missing required Side");
        } else if (!isTotalPremiumSpecified()) {
            validationResult = false;
            cause.append(getMessageName()).append(" message is missing required TotalPremium");
        }

        return validationResult;
    }

    public void populateOptionOrder(final OptionOrder order, final Negotiation negotiation, final FixMsgParser parser) throws Exception {
        FixTransformerFilter filter = FixTransformerFactory.getFixTransformerFilter();
        filter.beforeDeserialization(getMessageType(), order, negotiation);

        // The single-argument populateOptionOrder is inherited from the quote type and copies the
        // parsed quote fields. The deserializer then adds the parts it reads from the parser for
        // this negotiation's order index. Both run between the filter's before and after hooks, so
        // the after hook sees the fully populated order.
        populateOptionOrder(order);
        deserializer.populateOptionOrder(order, negotiation.getOrderIndex(), parser);

        filter.afterDeserialization(getMessageType(), order, negotiation);

        // A mid value is computed only when both ask and bid provider quote ids are set and the
        // order marks its mid market as valid. Orders solving for strike by total premium get a
        // mid strike; any other solve-for field gets a mid premium.
        if (order.getProviderAskQuoteId() != null && order.getProviderBidQuoteId() != null && order.isMidMktValid()) {
            if (order.getPricingParams().getGlobalSolveForField() == SolveForField.STRIKEBYTOTALPREMIUM) {
                FXAPrice midStrike = OptionOrderUtils.getMidCalculatedStrike(order);
                order.setMidMktValue(midStrike);
            } else {
                FXAPrice midPrem = OptionOrderUtils.getMidPremium(order);
                order.setMidMktValue(midPrem);
            }
        }
    }

    /**
     * Populates the price property of the priced trades contained in the option order.
     * The vendor data comes as the total premium and spot, so for every leg with a
     * positive spot the premium of the leg's price side is set again from the total
     * premium and the spot.
     * @param outgoingQuote order whose priced trades are updated
     * @param priceSideOfOrder price side of the order
     */
    public void populateCalculatedPriceProperties(OptionOrder outgoingQuote, PriceSide priceSideOfOrder) {
        for(int structureIndex =0;structureIndex<outgoingQuote.numberOfStructures();structureIndex++){
            OptionStructure structure = outgoingQuote.getStructure(structureIndex);
            for(int legIndex =0;legIndex<structure.size();legIndex++){
                PricedOptionTrade pricedTrade = structure.getPricedTrade(legIndex);
                recomputePriceFromSpotAndPremium(priceSideOfOrder, pricedTrade);
            }
        }
    }

    /**
     * Example: for a leg with spot 1.25 and a price field at scale 2, the scale is raised to 6.
     * The premium for the leg's side is then set from a clone of the total premium and the spot. A
     * leg whose spot is null or not positive is left as is.
     */
    private void recomputePriceFromSpotAndPremium(PriceSide priceSideOfOrder, PricedOptionTrade pricedTrade) {
        // The leg's side is derived from the order's side together with the leg's option, rather
        // than taken from the order directly.
        PriceSide priceSideOfLeg = FixSide.getPriceSideOfLeg(priceSideOfOrder, pricedTrade.getOption());

        OptionPrice legPrice = pricedTrade.getPrice(priceSideOfLeg);
        FXAPrice legSpot = legPrice.getSpot();

        if(legSpot != null && legSpot.isPositive()) {
            FXAPrice priceField = legPrice.getPrice();
            if(priceField.getScale() < PRICE_SCALE) {
                priceField.setScale(PRICE_SCALE, PRICE_SCALE);
            }

            // A clone is passed so the setter does not receive the trade's own total premium
            // object.
            FXAPrice prem = pricedTrade.getTotalPremium(priceSideOfLeg).clone();

            if(priceSideOfLeg == PriceSide.ASK) {
                pricedTrade.setAskPremium(prem, legSpot);
            } else {
                pricedTrade.setBidPremium(prem, legSpot);
            }
        }
    }
}
