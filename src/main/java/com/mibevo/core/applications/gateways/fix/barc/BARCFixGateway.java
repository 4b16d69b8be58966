/*
 * Turns core orders into FIX messages for an algo venue, expressing plain market, limit and stop
 * orders as ATDL strategy strings: tag 847 holds the strategy, and each parameter is a 958 name,
 * 959 type and 960 value triple counted by 957. initializeOrder builds the emulated ATDL, then
 * initializeOrderFromATDLTags reads the handling instruction and turns fill-type names into
 * directions based on the order side. processATDLTags later copies the parameters into the
 * FixMsgBuilder, rebuilding the time values from the date tags 916/917/25001 and adding a GMT time
 * parameter for benchmark fixing orders. Several methods reuse the inherited sb buffer, clearing
 * it first and reading it out before returning.
 */
package com.mibevo.core.applications.gateways.fix.barc;

import com.mibevo.core.applications.gateways.Order;
import com.mibevo.core.applications.gateways.atdl.ATDLParameters;
import com.mibevo.core.applications.gateways.atdl.TagValuePair;
import com.mibevo.core.applications.gateways.fix.FixGateway;
import com.mibevo.core.fix.FixMsgBuilder;
import com.mibevo.core.fix.FixUtils;
import com.mibevo.core.fix.types.FixUTCTimestamp;
import com.mibevo.core.logging.SupportProductType;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.util.FXAPrice;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * This class handles logic for getting BARC MiFID Algo orders into the market.
 */
public class BARCFixGateway extends FixGateway {

    /**
     * Market strategy 1009 with handling instruction 2 and no parameters, so 957 is absent.
     */
    private static final String mktOrderStr = "847=1009|21=2|";
    /**
     * The 960 value of the single "level" parameter is left open: callers append the price and a
     * closing '|', giving for example "...|959=8|960=1.2345|".
     */
    private static final String lmtOrderStr = "847=1001|21=2|957=1|958=level|959=8|960=";
    /**
     * Declares 957=2 because the GTD caller appends an endTime triple after the level value.
     */
    private static final String lmtOrderStrWithGTD = "847=1001|21=2|957=2|958=level|959=8|960=";
    /**
     * Two parameters, triggerSide with value Leading and level; the GTD variant below counts three
     * because endTime is appended.
     */
    private static final String stopOrderStr = "847=1002|21=2|957=2|958=triggerSide|959=14|960=Leading|958=level|959=8|960=";
    private static final String stopOrderStrWithGTD = "847=1002|21=2|957=3|958=triggerSide|959=14|960=Leading|958=level|959=8|960=";
    /**
     * Benchmark templates: the fixing date is appended after 75= and the fixing series data after
     * the open 960=.
     */
    private static final String benchMarkOrderStr1 = "847=1010|21=3|75=";
    private static final String benchMarkOrderStr2 = "957=1|958=name|959=14|960=";
    // Custom ATDL parameters
    private static final TagValuePair manualTriggerType = new TagValuePair((short)958, "ManualTriggerType");
    private static final TagValuePair automaticTriggerType = new TagValuePair((short)958, "AutomaticTriggerType");
    private static final TagValuePair TPFillType = new TagValuePair((short)958, "TPFillType");
    private static final TagValuePair SLFillType = new TagValuePair((short)958, "SLFillType");
    private static final TagValuePair startTime = new TagValuePair((short)958, "startTime");
    private static final TagValuePair endTime = new TagValuePair((short)958, "endTime");
    /**
     * Date-only tag that supplies the date for targetEndTime; addATDLField keeps it out of the
     * message.
     */
    private static final short TAG_TARGET_END_DATE = 25001;
    private static final TagValuePair targetEndTime = new TagValuePair((short)958, "targetEndTime");
    private static final TagValuePair timeInterval = new TagValuePair((short)958, "timeInterval");
    // Benchmark constants
    private static final String benchMarkStrategyId = "1010";
    private static final String benchMarkStrategyParamName = "name";
    private static final String benchMarkStrategyParams = "2";
    // ATDL fixing emulation tags and values
    private static final short BENCHMARK_STRATEGY_TAG = 847;
    private static final short BENCHMARK_FIXING_DATE_TAG = 75;
    private static final short BENCHMARK_FIXING_SERIES_DATA_TAG = 960;
    // Fix values related to ATDL values
    private static final String triggerSide = "triggerSide";
    private static final String fillAbove = "fillAbove";
    private static final String fillBelow = "fillBelow";
    /**
     * timeFormat (minutes) is used for start/end/target-end and benchmark times, fullTimeFormat
     * for GTD end times, and dayFormat for the 917 end date.
     */
    private static final String timeFormat = "yyyyMMdd-HH:mm";
    private static final String dayFormat = "yyyyMMdd";
    private static final String fullTimeFormat = "yyyyMMdd-HH:mm:ss";
    /**
     * Written to tags 167 and 64 for spot and SSP orders only.
     */
    private static final String secType_Forex = "FOR";
    private static final String valueDate_Spot = "SP";
    /**
     * Shared by every instance; getATDLForProcess sets its time zone before each parse and each
     * format, because the last zone set stays in effect between calls.
     */
    private static SimpleDateFormat benchMarkFmt = new SimpleDateFormat(timeFormat);

    /**
     * Registers the gateway with the RestedOrders product type.
     */
    public BARCFixGateway(Multiplexor mux, CommandTree cmds, String name) {
        super(mux, cmds, name, SupportProductType.RestedOrders);
    }
    
    /**
     * Every order gets tag 40 set to byte 67 whatever its core type; fixtag is not used.
     */
    @Override
    protected void translateCoreOrdType(short fixtag, Order order, FixMsgBuilder fb) {
        fb.putByte((short)40, (byte)67);
    }
    
    /**
     * processATDLTags only copies a pair when this returns true. Tag 21 is read into handlingInst
     * instead, 75 feeds the benchmark time, and 916/917/25001 supply the dates for the start, end
     * and target-end times.
     */
    @Override
    protected boolean addATDLField(boolean isModification, short atdlFixTag, String atdlFixValue) {
        // These tags are consumed locally and not forwarded as ATDL fields.
        switch (atdlFixTag) {
            case 21: {
                return false;
            }
            case BENCHMARK_FIXING_DATE_TAG: {
                return false;
            }
            case 916: {
                return false;
            }
            case 917: {
                return false;
            }
            case TAG_TARGET_END_DATE: {
                return false;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Tag 50 takes the provider mnemonic when present, otherwise the customer name.
     */
    @Override
    protected void addFIXHeader(Order order, FixMsgBuilder fb) {
        if (order.provCustMnemonic != null) {
            fb.putString((short)50, order.provCustMnemonic);
        } else {
            fb.putString((short)50, order.custName);
        }
    }

    /**
     * Each emulated string is parsed back through initializeOrderFromATDLTags, so handlingInst
     * comes from the template's 21=2.
     */
    @Override
    public void initializeOrder(Order order, MessageParser parser, boolean isModification, boolean genClOrdId) throws Exception {
        super.initializeOrder(order, parser, isModification, genClOrdId);
        // Core stop, limit and market orders are emulated through ATDL; algo orders are sent as day orders.
        if (order.isCoreStopOrder() && order.stopPrice != null) {
            // A stop order without stopPrice (or a limit order without price) does not enter its
            // branch and falls through to the later checks.
            order.atdlTags = emulateStopOrder(order.stopPrice, order);
            initializeOrderFromATDLTags(order, order.atdlTags, isModification);
        } else if (order.isCoreLimitOrder() && order.price != null) {
            order.atdlTags = emulateLimitOrder(order.price, order);
            initializeOrderFromATDLTags(order, order.atdlTags, isModification);
        } else if (order.isCoreMktOrder()) {
            order.atdlTags = emulateMktOrder();
            initializeOrderFromATDLTags(order, order.atdlTags, isModification);
        } else if (order.isCoreAlgoOrder()) {
            order.tif = 0;
        }
    }
    
    /**
     * Fixing orders are checked here because getATDLForProcess needs both the fixing date and the
     * series data.
     */
    @Override
    protected String validateOrder(Order order) {
        if (order.isCoreStopLimitOrder()) {
            return "Stop Limit is not supported by venue.";
        } else if (order.isFixingOrder()) {
            if (order.atdlTags == null) {
                return "Missing Fixing Order Details";
            }
            String fixingDate = order.atdlTags.getValue(BENCHMARK_FIXING_DATE_TAG);
            if (fixingDate == null) {
                return "Missing Fixing Date";
            }
            // The date must be exactly eight digits, so dayFormat parsing and the benchmark time
            // prefix see the expected shape.
            if (fixingDate.length() != 8 || !fixingDate.matches("[0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]")) {
                return "Fixing Date not formatted as yyyyMMdd";
            }
            String fixingSeriesData = order.atdlTags.getValue(BENCHMARK_FIXING_SERIES_DATA_TAG);
            if (fixingSeriesData == null) {
                return "Missing Fixing Series Data";
            }
        }
        return super.validateOrder(order);
    }

    /**
     * handlingInst is the first character of tag 21 as a byte, so "2" gives 50.
     */
    @Override
    protected void initializeOrderFromATDLTags(Order order, ATDLParameters atdlTags, boolean isModification) throws Exception {
        String handleInst = atdlTags.getValue((short)21);
        if (handleInst != null) {
            order.handlingInst = (byte)handleInst.charAt(0);
        }
        // Resolve fill types from the order side
        for (TagValuePair tvp : atdlTags) {
            // For side byte 49 a take-profit fills below and a stop-loss fills above; for 50 this
            // is reversed. Other sides leave the names unchanged. The pairs are edited in place
            // through the iterator.
            if (tvp.equals(TPFillType)) {
                byte side = order.getFixSide();
                if (side == 49) {
                    tvp.setValue(fillBelow);
                } else if (side == 50) {
                    tvp.setValue(fillAbove);
                }
            } else if (tvp.equals(SLFillType)) {
                byte side = order.getFixSide();
                if (side == 49) {
                    tvp.setValue(fillAbove);
                } else if (side == 50) {
                    tvp.setValue(fillBelow);
                }
            }
        }
    }
    
    /**
     * Checks whether order received is a bench mark order and if so, returns a copy of
     * its ATDL parameters with the fixing time added as a GMT time stamp.
     * <p>
     * @param order Order received from user. 
     * @return ATDLParameters object to be sent.
     * @throws Exception if order request not valid.
     */
    private ATDLParameters getATDLForProcess(Order order) throws Exception {
        // Example: for a 960 value "SER 16:00 Europe/London", fpos and lpos mark the first and
        // last spaces. The series becomes "SER", the time "16:00" and the zone "Europe/London".
        ATDLParameters original = order.atdlTags;
        String algoStrategy = original.getValue(BENCHMARK_STRATEGY_TAG);
        if (benchMarkStrategyId.equals(algoStrategy)) {
            // The edits below are made to an object built from the raw string, not to
            // order.atdlTags.
            ATDLParameters atdlTags = createATDLParameters(original.getRawString());
            atdlTags.setTagValue((short)957, benchMarkStrategyParams);
            atdlTags.setTagValue((short)958, benchMarkStrategyParamName);

            String strategyValue = atdlTags.getValue(BENCHMARK_FIXING_SERIES_DATA_TAG);
            int fpos = strategyValue.indexOf(' ');
            int lpos = strategyValue.lastIndexOf(' ');
            atdlTags.setTagValue(BENCHMARK_FIXING_SERIES_DATA_TAG, strategyValue.substring(0, fpos));
            // The string is captured after 960 is cut to the series name and before the time
            // triple is appended, so it holds the original pairs plus the edited values.
            String tags = atdlTags.toString();
            // Get the date to add to the values - it's in tag 75. This also needs to be in a specified time zone.
            String benchMarkDate = atdlTags.getValue(BENCHMARK_FIXING_DATE_TAG);
            // Produces "yyyyMMdd-HH:mm" text, which is parsed by benchMarkFmt in the fixing time
            // zone.
            String benchMarkTime = benchMarkDate + "-" + strategyValue.substring(fpos + 1, lpos);
            // This assumes strategy string format is "series time timeZone"
            String benchMarkTZ = strategyValue.substring(lpos + 1);
            TimeZone tz = TimeZone.getTimeZone(benchMarkTZ);
            Calendar lcal = Calendar.getInstance(tz);
            benchMarkFmt.setTimeZone(tz);
            lcal.setTime(benchMarkFmt.parse(benchMarkTime));
            // The resulting epoch milliseconds are formatted in GMT below, using the same minute
            // precision.
            long time = changeDateFromTime(atdlTS.parseDate(benchMarkDate), lcal.getTime().getTime(), tz);
            // Once we have the time in GMT we need to stamp it out in a predefined format in GMT
            benchMarkFmt.setTimeZone(FixUTCTimestamp.getGMTTimeZone());
            // UTC Time Stamp data type = 19
            tags += "958=time|959=19|960=" + benchMarkFmt.format(time) + "|";
            return createATDLParameters(tags);
        }
        // Orders that are not benchmark orders are processed with their own parameters unchanged.
        return original;
    }

    @Override
    protected void processATDLTags (boolean isModification, Order order, FixMsgBuilder fb) throws Exception {
        if (order.atdlTags == null) {
            return;
        }
        // Any of the three dates is null when its tag is absent.
        ATDLParameters atdl = getATDLForProcess(order);
        String startDate = atdl.getValue((short)916);
        String endDate = atdl.getValue((short)917);
        String targetEndDate = atdl.getValue(TAG_TARGET_END_DATE);
        Iterator<TagValuePair> i = atdl.iterator();
        while (i.hasNext()) {
            TagValuePair tvp = i.next();
            // Relies on the marker being directly followed by its 959 type and 960 value. The
            // value is reparsed, given the 916 date in nyTimeZone, and written back as
            // yyyyMMdd-HH:mm.
            if (tvp.equals(startTime)) {
                fb.putString(tvp.getTag(), tvp.getValue()); // 958 = startTime
                tvp = i.next(); // 959 = parameter type
                fb.putString(tvp.getTag(), tvp.getValue());
                tvp = i.next(); // 960 = start time
                long time = atdlTS.parse(tvp.getValue());
                time = changeDateFromTime(atdlTS.parseDate(startDate), time, nyTimeZone);
                fb.putString(tvp.getTag(), atdlTS.format(time, timeFormat));
            } else if (tvp.equals(endTime)) {
                fb.putString(tvp.getTag(), tvp.getValue());
                tvp = i.next();
                fb.putString(tvp.getTag(), tvp.getValue());
                tvp = i.next(); // 960 = end time
                long time = atdlTS.parse(tvp.getValue());
                time = changeDateFromTime(atdlTS.parseDate(endDate), time, nyTimeZone);
                fb.putString(tvp.getTag(), atdlTS.format(time, timeFormat));
            } else if (tvp.equals(targetEndTime)) {
                fb.putString(tvp.getTag(), tvp.getValue());
                tvp = i.next();
                fb.putString(tvp.getTag(), tvp.getValue());
                tvp = i.next(); // 960 = target end time
                long time = atdlTS.parse(tvp.getValue());
                time = changeDateFromTime(atdlTS.parseDate(targetEndDate), time, nyTimeZone);
                fb.putString(tvp.getTag(), atdlTS.format(time, timeFormat));
            } else if (tvp.equals(timeInterval)) {
                fb.putString(tvp.getTag(), tvp.getValue());
            } else if (tvp.equals(manualTriggerType)) {
                fb.putString(tvp.getTag(), triggerSide);
            } else if (tvp.equals(automaticTriggerType)) {
                fb.putString(tvp.getTag(), triggerSide);
            } else if (addATDLField(isModification, tvp.getTag(), tvp.getValue())) {
                fb.putString(tvp.getTag(), tvp.getValue());
            }
        }
    }

    /**
     * The FX security type and settlement tags plus tag 18 are added after the base message is
     * built.
     */
    @Override
    protected void makeNewOrderSingle(Order order, MessageParser parser, FixMsgBuilder fb) {
        super.makeNewOrderSingle(order, parser, fb);
        addFXSpotTags(fb, order);
        fb.putByte((short)18, (byte)101);
    }
    
    @Override
    protected void makeReplaceRequest(Order order, MessageParser parser, FixMsgBuilder fb) {
        // The account mnemonic is cleared so the base replace request leaves it out, then restored
        // so the order still has it.
        String account = order.accountMnemonic;
        order.accountMnemonic = null; // Account mnemonic is left out of the replace request
        super.makeReplaceRequest(order, parser, fb);
        order.accountMnemonic = account;
        addFXSpotTags(fb, order);
        fb.putByte((short)18, (byte)101);
    }
    
    /**
     * Cancels carry only the security type, with no settlement date.
     */
    @Override
    protected void makeCancelRequest(Order order, MessageParser parser, FixMsgBuilder fb) {
        super.makeCancelRequest(order, parser, fb);
        addFXSecurityTypeTag(fb, order);
    }
    
    /**
     * Without a maker key, this builds "series time zone" separated by single spaces, which is the
     * form getATDLForProcess splits at its first and last space. A series mnemonic is used in
     * place of the series when present.
     */
    @Override
    protected String getFixingParameters(Order order) {
        String fixingData = order.getFixingTimeSeriesMakerKey();
        if (fixingData == null) {
            sb.setLength(0);
            String fixingSeries = order.getFixingSeriesMnemonic();
            if (fixingSeries == null) {
                fixingSeries = order.getFixingSeries();
            }
            sb.append(fixingSeries).append(' ');
            sb.append(order.getFixingTime()).append(' ');
            sb.append(order.getFixingTimeZone());
            fixingData = sb.toString();
        }
        return fixingData;
    }

    /**
     * Produces "847=1010|21=3|75=<date>|957=1|958=name|959=14|960=<data>|".
     */
    @Override
    protected final ATDLParameters emulateFixingOrder(String fixingDate, String fixingData) throws Exception {
        sb.setLength(0);
        sb.append(benchMarkOrderStr1).append(fixingDate).append('|');
        sb.append(benchMarkOrderStr2).append(fixingData).append('|');
        return createATDLParameters(sb.toString());
    }
    
    /**
     * Adds a console command that parses args[0], written as internal=mapped pairs separated by
     * colons, into mifidMap and echoes the resulting map.
     */
    @Override
    public void addCommands(CommandTree cmds) {
        super.addCommands(cmds);
        cmds.addCommand(new Command("addTagMappings") {

            @Override
            public String execute(String args[]) {
                if (args == null || args.length < 1) {
                    return "ERROR: usage addTagMappings <InternalTag>=<MappedTag>:<InternalTag>=<MappedTag>....";
                }
                FixUtils.getTagMap(args[0], mifidMap);
                return "TagMap to use is :" + mifidMap.toString();
            }
        });
    }

    /**
     * Both tags are added only for spot or SSP orders.
     */
    private void addFXSpotTags(FixMsgBuilder fb, Order order) {
        addFXSecurityTypeTag(fb, order);
        addFXSettleDateTag(fb, order);
    }

    private void addFXSecurityTypeTag(FixMsgBuilder fb, Order order) {
        if (fb != null && order != null) {
            if (order.isSpotOrder() || order.isSSPOrder()) {
                fb.putString((short)167, secType_Forex);
            }
        }
    }

    private void addFXSettleDateTag(FixMsgBuilder fb, Order order) {
        if (fb != null && order != null) {
            if (order.isSpotOrder() || order.isSSPOrder()) {
                fb.putString((short)64, valueDate_Spot);
            }
        }
    }
    
    /**
     * Non-GTD output: "847=1001|21=2|957=1|958=level|959=8|960=<price>|". GTD puts 917 with the
     * expiry day first, then the two-parameter template, then an endTime triple with the expiry in
     * fullTimeFormat.
     */
    private ATDLParameters emulateLimitOrder(FXAPrice limitPrice, Order order) throws Exception {
        sb.setLength(0);
        if (!order.isGTDOrder()) {
            sb.append(lmtOrderStr).append(limitPrice.toString()).append('|');
        } else {
            sb.append("917=").append(getEndDate(order.expireTime)).append('|');
            sb.append(lmtOrderStrWithGTD).append(limitPrice.toString()).append('|');
            sb.append("958=endTime|959=19|960=").append(getEndTime(order.expireTime)).append('|');
        }
        return createATDLParameters(sb.toString());
    }
    
    /**
     * Same layout as the limit emulation, using the stop templates with their triggerSide
     * parameter.
     */
    private ATDLParameters emulateStopOrder(FXAPrice stopPrice, Order order) throws Exception {
        sb.setLength(0);
        if (!order.isGTDOrder()) {
            sb.append(stopOrderStr).append(stopPrice.toString()).append('|');
        } else {
            sb.append("917=").append(getEndDate(order.expireTime)).append('|');
            sb.append(stopOrderStrWithGTD).append(stopPrice.toString()).append('|');
            sb.append("958=endTime|959=19|960=").append(getEndTime(order.expireTime)).append('|');            
        }
        return createATDLParameters(sb.toString());
    }

    /**
     * Parses the fixed market template; it needs no order data.
     */
    private ATDLParameters emulateMktOrder() throws Exception {
        return createATDLParameters(mktOrderStr);
    }

    /**
     * Formats the expiry as yyyyMMdd for tag 917.
     */
    private String getEndDate(long ts) {
        return atdlTS.format(ts, dayFormat);
    }

    /**
     * Formats the expiry to the second for the GTD endTime value.
     */
    private String getEndTime(long ts) {
        return atdlTS.format(ts, fullTimeFormat);
        
    }
}
