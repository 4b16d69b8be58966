/*
 * Adapts the generic FIX gateway to one broker's order flow. Outgoing orders get their OrdType
 * (40) from the order's algo flag, strategy and which prices are set. ATDL strategy tags are
 * copied through, except the ones this class handles itself: price, stop, time in force, expiry,
 * start time and the strategy tag. New, replace and status requests for limit, market and algo
 * orders, and cancels for algo orders only, carry a single trading-session entry. Incoming rejects
 * are turned into one text that joins the standard reason text and any free text.
 */
package com.mibevo.core.applications.gateways.fix.rbs;

import com.mibevo.core.oms2.Execution;
import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.atdl.TagValuePair;
import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.values.FixCxlRejReason;
import com.mibevo.core.fix.values.FixOrdRejReason;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.referencedata.Gateways;
import com.mibevo.core.util.FXAPrice;

public class RBSFixGateway extends FixGateway {
    /**
     * Strategy name that selects pegged OrdType 'P' and stops the strategy tag from being sent.
     */
    private static final String PEG = "PEG";
    private static final short STRATEGY_TAG = 20001;
    /**
     * ATDL tags dropped in processATDLTags before any other check.
     */
    private static final short IGNORE_TAG_1 = 14445;
    private static final short IGNORE_TAG_2 = 14446;
    private static final short IGNORE_TAG_3 = 14447;

    /**
     * Value for NoTradingSessions (386): exactly one session, the one named in TRADING_SESSION_ID.
     */
    private static final int NO_TRADING_SESSIONS = 1;
    private static final String TRADING_SESSION_ID = "RBSORDERS";

    public RBSFixGateway(Multiplexor mux, CommandTree cmds, String name) {
        super(mux, cmds, name, SupportProductType.RestedOrders);
    }

    @Override
    protected void translateCoreOrdType(short fixtag, Order order,
            FixMsgBuilder fb) {
        // Defaults to market ('1'). It stays that way for a non-algo order when neither price nor
        // stop price is set.
        byte ordType = '1';

        // Algo orders ignore the prices: PEG gives 'P' and any other strategy gives 'E'.
        if (order.isCoreAlgoOrder()) {
            if (PEG.equals(order.strategy)) {
                ordType = 'P';
            } else {
                ordType = 'E';
            }
        } else {
            // Both prices set gives stop-limit '4', stop only gives stop '3', and price only gives
            // limit '2'. Since initializeOrderFromATDLTags clears a price whose tag is absent,
            // removing the price on a modification turns a limit order back into market.
            if ((order.stopPrice != null) && (order.price != null)) {
                ordType = '4';
            } else if (order.stopPrice != null) {
                ordType = '3';
            } else if (order.price != null) {
                ordType = '2';
            }
        }
        fb.putByte((short) 40, ordType);
    }

    @Override
    protected void processATDLTags(boolean isModification, Order order,
            FixMsgBuilder fb) throws Exception {

        if (order.atdlTags == null)
            return;

        short tag;
        String value;
        boolean isTimeStep = false;
        for (TagValuePair tvp : order.atdlTags) {
            tag = tvp.getTag();
            value = tvp.getValue();
            // These tags are skipped before addATDLField, so they are never sent, whatever their
            // value.
            if (tag == IGNORE_TAG_1 || tag == IGNORE_TAG_2
                    || tag == IGNORE_TAG_3)
                continue;

            if (addATDLField(isModification, tag, value)) {
                // A parameter named TimeStep (958) sets a flag, so the 960 value that follows it
                // is scaled. The flag is cleared once used, so later 960 values go through
                // unchanged.
                if (tag == 958 && value.equals("TimeStep")) {
                    isTimeStep = true;
                }

                if (isTimeStep && tag == 960) {
                    // TimeStep value is given in seconds and sent in milliseconds
                    int seconds = Integer.valueOf(value);
                    isTimeStep = false;
                    value = String.valueOf(seconds * 1000);
                }
                fb.putString(tag, value);
            }
        }

        // addATDLField holds the strategy tag back from the loop, so it is written here, and only
        // for non-PEG strategies.
        if (!PEG.equals(order.strategy))
            fb.putString(STRATEGY_TAG, order.atdlTags.getValue(STRATEGY_TAG));

        // Like the strategy tag, EffectiveTime (168) was held back from the loop. Its time of day
        // is moved onto the ExpireDate (432), if one is given, in the New York time zone.
        String startTime = order.atdlTags.getValue((short) 168);
        if (startTime != null) {
            long time = atdlTS.parse(startTime);
            String expireDate = order.atdlTags.getValue((short) 432);
            if (expireDate != null) {
                time = changeDateFromTime(atdlTS.parseDate(expireDate), time, nyTimeZone);
            }
            fb.putTime((short) 168, time);
        }

        // expireTime is filled from tags 126 and 432 by initializeOrderFromATDLTags. A value of 0
        // or less means no ExpireTime is sent.
        if (order.expireTime > 0)
            fb.putTime((short) 126, order.expireTime);
    }

    /**
     * Copies strategy, time in force, expiry and prices from the ATDL tags onto the order.
     * Strategy and time in force keep their old values when their tags are absent.
     */
    @Override
    protected void initializeOrderFromATDLTags(Order order,
            ATDLParameters atdlTags, boolean isModification) throws Exception {
        String algoStrategy = atdlTags.getValue(STRATEGY_TAG);
        if (algoStrategy != null)
            order.strategy = algoStrategy;

        String tif = atdlTags.getValue((short) 59);
        if (tif != null)
            order.tif = (byte) tif.charAt(0);

        String expireTime = atdlTags.getValue((short) 126);
        // If 432 is given without 126, the date is applied to whatever expireTime the order
        // already holds.
        if (expireTime != null)
            order.expireTime = atdlTS.parse(expireTime);

        String expireDate = atdlTags.getValue((short) 432);
        if (expireDate != null) {
            order.expireTime = changeDateFromTime(atdlTS.parseDate(expireDate),
                    order.expireTime, nyTimeZone);
        }

        // Prices are cleared when their tag is absent, so translateCoreOrdType sees exactly the
        // prices present in this ATDL set.
        String price = atdlTags.getValue((short) 44);
        if (price != null) {
            order.price = new FXAPrice(price);
        } else if (order.price != null)
            order.price = null;

        String stopPrice = atdlTags.getValue((short) 99);
        if (stopPrice != null) {
            order.stopPrice = new FXAPrice(stopPrice);
        } else if (order.stopPrice != null)
            order.stopPrice = null;
    }

    @Override
    protected boolean processOptionalExecReportField(short tag,
            FixMsgParser fmp, Execution exec) throws Exception {
        boolean processedField = true;
        switch (tag) {
        // Tag 155 fills the execution's average rate. Every other tag goes to the base class,
        // whose result says whether it was handled.
        case 155:
            exec.setAvgRate(fmp.valueAsFXAPrice());
            break;
        default:
            processedField = super.processOptionalExecReportField(tag, fmp, exec);
        }
        return processedField;
    }

    @Override
    protected boolean addATDLField(boolean isModification, short atdlFixTag, String atdlFixValue) {
        // Returning false keeps a tag out of the raw copy in processATDLTags. These tags are
        // instead read into the order or written explicitly.
        switch (atdlFixTag) {
        case 44:
        case 99:
        case 59:
        case 126:
        case 432:
        case 168:
        case STRATEGY_TAG: {
            return false;
        }
        default: {
            return true;
        }
        }

    }

    @Override
    protected void makeNewOrderSingle(final Order order, final MessageParser parser,
            final FixMsgBuilder fb) {
        // The session group is written before the base class adds the rest of the message.
        // Stop-only orders get no group.
        if (order.isCoreLimitOrder() || order.isCoreMktOrder() || order.isCoreAlgoOrder()) {
            fb.putInt((short) 386, NO_TRADING_SESSIONS);
            fb.putString((short) 336, TRADING_SESSION_ID);
        }

        super.makeNewOrderSingle(order, parser, fb);
    }

    @Override
    protected void makeReplaceRequest(final Order order, final MessageParser parser,
            final FixMsgBuilder fb) {
        if (order.isCoreLimitOrder() || order.isCoreMktOrder() || order.isCoreAlgoOrder()) {
            fb.putInt((short) 386, NO_TRADING_SESSIONS);
            fb.putString((short) 336, TRADING_SESSION_ID);
        }

        super.makeReplaceRequest(order, parser, fb);
    }

    @Override
    protected void makeStatusRequest(final Order order, final MessageParser parser,
            final FixMsgBuilder fb) {
        if (order.isCoreLimitOrder() || order.isCoreMktOrder() || order.isCoreAlgoOrder()) {
            fb.putInt((short) 386, NO_TRADING_SESSIONS);
            fb.putString((short) 336, TRADING_SESSION_ID);
        }

        super.makeStatusRequest(order, parser, fb);
    }

    @Override
    protected void makeCancelRequest(final Order theOrder, final MessageParser theParser,
            final FixMsgBuilder theFb) {
        // Unlike the other request types, cancels carry the session group only for algo orders.
        if (theOrder.isCoreAlgoOrder()) {
            theFb.putInt((short) 386, NO_TRADING_SESSIONS);
            theFb.putString((short) 336, TRADING_SESSION_ID);
        }

        super.makeCancelRequest(theOrder, theParser, theFb);
    }
    
    @Override
    protected boolean isTrackingAllocations(final Gateways.Gateway gateway) {
        return false;
    }

    @Override
    protected String validateOrder(final Order theOrder) {
        // Only limit orders with Day TIF ('0') pass this check. Other order types go straight to
        // the base validation.
        if (theOrder.isCoreLimitOrder()) {
            // only Day time in force is supported for limit orders
            if (theOrder.tif != '0') {
                return "Unsupported Time in Force.";
            }
        }
        return super.validateOrder(theOrder);
    }

    @Override
    protected void processCancelRejectReason(FixMsgParser fmp,
            MessageBuilder mb) throws Exception {
        int rejectCode = -1;
        String rejectText = null;

        short tag;
        // Reads every remaining field. If a tag appears more than once, its last value wins.
        while (fmp.hasNext()) {
            tag = fmp.tag();
            switch (tag) {
            case 102:
                rejectCode = fmp.valueAsInt();
                break;

            case 58:
                rejectText = fmp.valueAsString();
                break;

            default:
                fmp.skipValue();
            }
        }

        // Reuses the shared builder, so it must be cleared first.
        sb.setLength(0);

        // A known code gives "<reason text> <free text>". An unknown code is logged and leaves
        // only the free text. With neither, an empty string is stored.
        if (rejectCode != -1) {
            FixCxlRejReason reason = FixCxlRejReason.get(rejectCode);
            if (reason == null) {
                Logger.event(getName(), "Unsupported FIX Cancel Reject code", rejectCode);
            } else {
                sb.append(reason.getText()).append(" ");
            }
        }

        if ((rejectText != null) && (!rejectText.trim().isEmpty())) {
            sb.append(rejectText.trim());
        }

        mb.put((short) 102, sb.toString().trim());
    }

    @Override
    protected void processOrderReject(FixMsgParser fmp, MessageBuilder mb)
            throws Exception {
        // Remembers which tag gave the code, 102 or 103, so the matching reason table is used
        // below. If both appear, the later one wins.
        short rejectCodeTag = -1;
        int rejectCode = -1;
        String rejectText = null;

        short tag;
        while (fmp.hasNext()) {
            tag = fmp.tag();
            switch (tag) {
            case 102:
                rejectCode = fmp.valueAsInt();
                rejectCodeTag = tag;
                break;
            case 103:
                rejectCode = fmp.valueAsInt();
                rejectCodeTag = tag;
                break;

            case 58:
                rejectText = fmp.valueAsString();
                break;

            default:
                fmp.skipValue();
            }
        }

        sb.setLength(0);

        if (rejectCode != -1) {

            if (rejectCodeTag == 102) {
                FixCxlRejReason reason = FixCxlRejReason.get(rejectCode);
                if (reason == null) {
                    Logger.event(getName(),
                            "Unsupported FIX Cancel Reject code", rejectCode);
                } else {
                    sb.append(reason.getText()).append(" ");
                }
            } else {

                FixOrdRejReason reason = FixOrdRejReason.get(rejectCode);
                if (reason == null) {
                    Logger.event(getName(),
                            "Unsupported FIX Order Reject code", rejectCode);
                } else {
                    sb.append(reason.getText()).append(" ");
                }
            }
        }

        if ((rejectText != null) && (!rejectText.trim().isEmpty())) {
            sb.append(rejectText.trim());
        }

        // The combined text is always stored under 103, whichever tag the code came from.
        mb.put((short) 103, sb.toString().trim());
    }
}
