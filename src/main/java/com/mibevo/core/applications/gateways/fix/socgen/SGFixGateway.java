/*
 * Adapts the generic FIX gateway to another broker. Every outgoing order is sent with OrdType 'E'.
 * Limit and stop orders also carry a TargetStrategy (847) code, and spot orders add extra tags.
 * ClOrdIDs have the form "id_revision" and are decoded back the same way. ATDL inputs set time in
 * force and expiry on the order. For the algo strategy "1014", the strategy parameters are
 * flattened into one TargetStrategyParameters (848) string, and addATDLField keeps the flattened
 * and time tags from being added on their own.
 */
package com.mibevo.core.applications.gateways.fix.socgen;

import com.mibevo.core.oms2.Execution;
import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixMsgParser;
import com.mibevo.core.fix.components.StrategyParameters;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.CurrencyPair;

public class SGFixGateway extends FixGateway {

    private static final String SPOT = "SPOT";
    private static final String SETTLEDATE = "SP";

    private static final short TAG_SLICE_INTERVAL = 25001;
    private static final short TAG_SLICE_AMOUNT = 25002;
    private static final short TAG_SLICE_COUNT = 25003;

    private static final String TARGET_STRATEGY_ALGO_VALUE = "1014";
    
    public SGFixGateway(Multiplexor mux, CommandTree cmds, String name) {
        super(mux, cmds, name, SupportProductType.RestedOrders);
        // Trade date checks are turned off in the base gateway. TradeDate (75) is still sent on
        // new orders when the order has one.
        setIgnoreTradeDate(true);

    }

    @Override
    protected void makeNewOrderSingle(Order order, MessageParser parser,
            FixMsgBuilder fb) {
        super.makeNewOrderSingle(order, parser, fb);
        // Spot orders send the custom tag with SPOT and SettlDate "SP" on new orders. Replaces
        // resend only the custom tag.
        if (order.isSpotOrder()) {
            fb.putString((short) 6215, SPOT);
            fb.putString((short) 64, SETTLEDATE);
        }
        if (order.tradeDate > 0) {
            fb.putDate((short) 75, order.tradeDate);
        }
    }

    @Override
    protected void makeReplaceRequest(Order order, MessageParser parser,
            FixMsgBuilder fb) {
        super.makeReplaceRequest(order, parser, fb);
        if (order.isSpotOrder()) {
            fb.putString((short) 6215, SPOT);
        }
    }

    @Override
    protected void decodeFIXOrderId(Order o, String clordid) {
        int i = clordid.indexOf('_');
        if (i < 0) {
            Logger.error(getName(), "Unable to extract revision number from ClOrdId");
            return;
        }

        o.revisionNum = Long.parseLong(clordid.substring(i + 1));
    }

    @Override
    protected String generateFIXOrderId(long id, long revisionNum) {
        // Built in the shared builder. For example, id 42 and revision 3 give "42_3".
        sb.setLength(0);
        sb.append(id);
        sb.append('_');
        sb.append(revisionNum);
        return sb.toString();
    }

    @Override
    protected void translateCoreOrdType(short fixtag, Order order,
            FixMsgBuilder fb) {
        // Only limit and stop orders get a TargetStrategy code here. The OrdType 'E' is written
        // for every order, algo ones included.
        if (order.isCoreLimitOrder()) {
            fb.putInt((short) 847, 1001);
        } else if (order.isCoreStopOrder()) {
            fb.putInt((short) 847, 1002);
        }
        fb.putByte(fixtag, (byte) 'E');
    }

    @Override
    protected String validateOrder(Order order) {
        // Every type other than limit, stop or algo is rejected before the base checks run.
        if (order.isCoreLimitOrder() || order.isCoreStopOrder() || order.isCoreAlgoOrder()) {
        } else {
            return "Unsupported order type.";
        }
        return super.validateOrder(order);
    }

    @Override
    protected boolean processOptionalExecReportField(short tag,
            FixMsgParser fmp, Execution exec) throws Exception {
        boolean processedField = true;

        switch (tag) {
        case 120:
            exec.setSettlementCurrency(fmp.valueAsString());
            break;
        case 1056:
            exec.setContraTradeAmount(fmp.valueAsFXAPrice());
            break;

        default:
            processedField = super.processOptionalExecReportField(tag, fmp, exec);
        }
        return processedField;
    }

    @Override
    protected void initializeOrderFromATDLTags(Order order,
            ATDLParameters atdlTags, boolean isModification) throws Exception {
        String tif = atdlTags.getValue((short) 59);
        if (tif != null)
            order.tif = (byte) tif.charAt(0);

        String endTime = atdlTags.getValue((short) 126);
        // The end time's time of day is moved onto EndDate (917) in New York time, if one is
        // given.
        if (endTime != null) {
            long time = atdlTS.parse(endTime);
            String endDate = atdlTags.getValue((short) 917);
            if (endDate != null) {
                time = changeDateFromTime(atdlTS.parseDate(endDate), time, nyTimeZone);
            }
            order.expireTime = time;
        } else {
            // no end time given: expire five minutes before the pair's end of day
            CurrencyPair pair = pairSvc.getCurrencyPair(order.baseCCY, order.termCCY);
            
            // With no end time, expiry is set 300000 ms (5 minutes) before the currency pair's end
            // of today.
            order.expireTime = pair.getEndOfToday() - 300000;
        }

    }

    @Override
    protected void processATDLTags(boolean isModification, Order order,
            FixMsgBuilder fb) throws Exception {

        if (order.atdlTags == null)
            return;

        ATDLParameters parameters = order.atdlTags;

        // EffectiveTime (168) is combined with StartDate (916), in the same way as the end time.
        String startTime = parameters.getValue((short) 168);
        if (startTime != null) {
            long time = atdlTS.parse(startTime);
            String startDate = parameters.getValue((short) 916);
            if (startDate != null) {
                time = changeDateFromTime(atdlTS.parseDate(startDate), time, nyTimeZone);
            }
            fb.putTime((short) 168, time);
        }

        if (order.expireTime > 0)
            fb.putTime((short) 126, order.expireTime);

        String targetStrategy = parameters.getValue((short) 847);
        if (TARGET_STRATEGY_ALGO_VALUE.equals(targetStrategy)) {

            ATDLParameters strategyGroup = parameters
                    .getRepeatingGroup(StrategyParameters.groupCountTag());
            // The group count is read as a plain tag value. A missing or non-numeric value throws.
            short groupCount = Short.parseShort(parameters
                    .getValue(StrategyParameters.groupCountTag()));

            sb.setLength(0);

            // strategy parameters are sent as key=value pairs separated by '|'
            for (; groupCount > 0; groupCount--) {
                ATDLParameters group = strategyGroup.getGrouping(groupCount);

                String key = group.getValue((short) 958);
                String value = group.getValue((short) 960);

                // Spaces in the LP value become commas, so the value holds no spaces in the joined
                // string.
                if ("LP".equals(key)) {
                    value = value.replace(" ", ",");
                }
                    sb.append(key).append("=").append(value);

                if (groupCount > 1) {
                    sb.append("|");
                }

            }
            fb.putString((short) 848, sb.toString());
        }
        // Runs after the explicit fields, so the base handling only sees the tags that
        // addATDLField lets through.
        super.processATDLTags(isModification, order, fb);
    }

    @Override
    protected boolean addATDLField(boolean isModification, short atdlFixTag, String atdlFixValue) {

        // Refuses the time and date tags handled in processATDLTags and
        // initializeOrderFromATDLTags, the strategy parameter group tags folded into 848, and the
        // slice tags.
        switch (atdlFixTag) {
        case 59:
        case 126:
        case 917:
        case 168:
        case 916:
        case 958:
        case 960:
        case 957:
        case 959:
        case TAG_SLICE_INTERVAL:
        case TAG_SLICE_AMOUNT:
        case TAG_SLICE_COUNT: {
            return false;
        }
        default: {
            return true;
        }
        }
    }
}
