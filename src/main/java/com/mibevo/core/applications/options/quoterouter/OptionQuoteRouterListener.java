/*
 * Routes option quote requests to provider interfaces. onMessage reassembles transacted multi-part
 * messages, passes PTA-group messages to the PTA processor and dispatches on message type: orders
 * may wait in ordersPendingCalc for a pricing reply, then are pre-processed, validated, filtered
 * for venue compatibility and routed by calculateOrderRouting. Routing rules load from reference
 * data once the reference data complete message arrives, and reload on later changes to the
 * listened tables, per provider from the option or cash rules table. Operator commands change
 * flags, timeouts, database settings and table choice. Builder, parser, routing result set and
 * error buffer are fields reused by every call.
 */
package com.mibevo.core.applications.options.quoterouter;

import com.mibevo.core.applications.options.database.pojo.USINameSpaceSource;
import com.mibevo.core.applications.pta4car.PTA4CARMessageProcessor;
import com.mibevo.core.busutils.GeneralTenor;
import com.mibevo.core.busutils.MakerEntityType;
import com.mibevo.core.busutils.TenorIdentifier;
import com.mibevo.core.busutils.TradeSource;
import com.mibevo.core.data.DatabaseDataSource;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.messages.CorePacketListener;
import com.mibevo.core.messages.CorePacketSender;
import com.mibevo.core.messages.DefaultCoreStateListener;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgGroup;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.oms2.pta.PTAOptionOrder;
import com.mibevo.core.oms2.pta.PTAOrderFactory;
import com.mibevo.core.oms2.pta.PTAOrderManager;
import com.mibevo.core.ops.Command;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.BilateralOptionOrderCache;
import com.mibevo.core.options.CurrencyDataProvider;
import com.mibevo.core.options.CurrencyPair;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.CurrencyService;
import com.mibevo.core.options.DefaultCurrencyService;
import com.mibevo.core.options.DiscreteDate;
import com.mibevo.core.options.ExecutionMethod;
import com.mibevo.core.options.OptionErrorMessageHolder;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionOrderUtils;
import com.mibevo.core.options.OptionStructure;
import com.mibevo.core.options.OptionTrade;
import com.mibevo.core.options.PriceSide;
import com.mibevo.core.options.RefDataCurrencyDataProvider;
import com.mibevo.core.options.RefDataCurrencyPairService;
import com.mibevo.core.options.SettlementType;
import com.mibevo.core.options.fix.RefDataFinder;
import com.mibevo.core.options.messaging.ByteArraySupplier;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.options.negotiation.OrderStateManager;
import com.mibevo.core.options.negotiation.PostTradeLifecycleEvent;
import com.mibevo.core.options.negotiation.PostTradeLifecycleType;
import com.mibevo.core.options.negotiation.PostTradeLifecycleUtils;
import com.mibevo.core.options.negotiation.PostTradeTypeAndEvent;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.options.rfqPreprocessor.MifidFieldsModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionAllocationLevelSefFieldsModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionAllocationNumberModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionBlockTradeModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionCalloutAccountModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionCalloutOrderModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionClearTenorModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionNDFHedgeModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionOrderLevelSefFieldsModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionOrderModifierList;
import com.mibevo.core.options.rfqPreprocessor.OptionParticipantNameModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionPriceTypeCurrencyPctModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionRequestedAmtModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionSubStrategyModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionTradeDateModifer;
import com.mibevo.core.options.rfqPreprocessor.OptionTradeSourceModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionUSIModifier;
import com.mibevo.core.options.validation.CalculatedDeltaHedgeSideValidationRule;
import com.mibevo.core.options.validation.OptionOrderValidator;
import com.mibevo.core.options.validation.OrderValidationFactory;
import com.mibevo.core.options.validation.ValidationType;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.CCYPairs;
import com.mibevo.core.referencedata.Currencies;
import com.mibevo.core.referencedata.Customers;
import com.mibevo.core.referencedata.DealingCodes;
import com.mibevo.core.referencedata.EnvProperties;
import com.mibevo.core.referencedata.GlobalPreference;
import com.mibevo.core.referencedata.HolidayCalendars;
import com.mibevo.core.referencedata.LegalEntities;
import com.mibevo.core.referencedata.LimitSetLimits;
import com.mibevo.core.referencedata.LimitSets;
import com.mibevo.core.referencedata.LimitSetsUsers;
import com.mibevo.core.referencedata.OptionCurrencyPairs;
import com.mibevo.core.referencedata.OptionProviderCuts;
import com.mibevo.core.referencedata.OptionProviderInterfaces;
import com.mibevo.core.referencedata.OptionProviderLocations;
import com.mibevo.core.referencedata.OptionProviderPipData;
import com.mibevo.core.referencedata.OptionProviderRoutingRules;
import com.mibevo.core.referencedata.OptionProviders;
import com.mibevo.core.referencedata.OptionRFQTimeouts;
import com.mibevo.core.referencedata.OptionStructureTypes;
import com.mibevo.core.referencedata.OptionUsersProviders;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.ProviderBranches;
import com.mibevo.core.referencedata.ProviderInterfaces;
import com.mibevo.core.referencedata.ProviderRoutingRules;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.core.referencedata.ProvidersAccounts;
import com.mibevo.core.referencedata.UsersAccounts;
import com.mibevo.core.referencedata.base.RefDataListener;
import com.mibevo.core.referencedata.base.RefDataObj;
import com.mibevo.core.sef.model.SEFVenue;
import com.mibevo.core.sef.shared.SEFValidationHelper;
import com.mibevo.core.util.ByteArray;
import com.mibevo.core.util.IntMap;
import com.mibevo.core.util.LongMap;
import com.mibevo.core.util.Strings;
import com.mibevo.core.util.VersionStrings;
import com.mibevo.core.util.collections.ByteArrayMsgPool;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Acts as bus packet listener, as reference data listener for the routing tables, and as
 * ByteArraySupplier; the last role lets orderParser draw pool buffers through fetchByteArray when
 * one order expands into several outgoing messages in publishUpdateMessage.
 */
public class OptionQuoteRouterListener extends DefaultCoreStateListener implements
    CorePacketListener,
    RefDataListener,
    ByteArraySupplier {
    /**
     * Prefix for this class's log lines and the subscriber name passed to
     * subscribeToAllOptionCurrencyPairs; it is fixed, while getName() returns the name given to
     * the constructor.
     */
    private final String name = "optroute";

    /**
     * Reject text for a CAR order whose option order cannot be retrieved from the PTA order
     * manager.
     */
    private final String rejMsg = "Could not parse PTAOptionOrder";

    /**
     * When true each order goes through the execution validator; when false, alwaysFailValidation
     * alone decides whether the order is rejected.
     */
    private boolean doValidation = true;

    /**
     * Becomes true after the first successful reference data complete post-processing and is
     * cleared at each session start; until then refDataChanged and refDataDeleted ignore changes,
     * because the post-processing loads the rules itself.
     */
    private boolean isRefDataPostProcessingComplete = false;

    /**
     * When false, handleSEFPreProcessing marks every order NOTSEFAPPLICABLE and
     * validateAndRouteOrder skips the SEF provider search, using the order's makers as they stand.
     */
    private boolean doSEFValidation = true;

    /**
     * Gates the pricing detour: only with this on can an order be parked in ordersPendingCalc
     * until a price or error reply arrives.
     */
    private boolean doHedgePricing = true;

    /**
     * When set, replaces the SEF venue of every order that is not a DI request while SEF
     * validation is on; null keeps the order's venue, or fills in OFFSEFNONDFA when it has none.
     */
    private SEFVenue sefVenueOverride = null;

    /**
     * One builder is reused for every outgoing message; each send first attaches a fresh pool
     * buffer, so consecutive messages never write into the same buffer.
     */
    private MessageBuilder builder;

    private OptionOrderParser orderParser;

    /**
     * Built lazily on the first order that needs validation; commands that change validation
     * factory settings set it back to null so the next order gets a validator with the new
     * settings.
     */
    private OptionOrderValidator validator;

    private OrderValidationFactory orderValidationFactory;

    /**
     * Time to live given to ordinary orders when none of the RFI, DI, callout or customer specific
     * timeouts applies.
     */
    private int overallNegotiationTimeoutSeconds = 300; // Default to 5 minutes

    /**
     * Used for REQUEST_FOR_INDICATION orders only while above zero; zero or less lets those orders
     * fall through to the other timeout rules.
     */
    private int overallRFINegotiationTimeoutSeconds = 1200; // Default to 20
                                                            // minutes

    private Map<Long, OptionProviderRouter> optionProviderRouterMap = new HashMap<Long, OptionProviderRouter>();

    // for cash routing requirement
    private Map<String, ProviderRouter> providerRouterMap = new HashMap<String, ProviderRouter>();

    /**
     * Currency reference data feeds ccySvc, which with pairSvc is handed to the validation
     * factory; pairSvc is also given to the requested amount modifier and supplies the six month
     * settle date in checkIfMidMktPremiumRequired.
     */
    private CurrencyDataProvider ccyData;

    private CurrencyService ccySvc;

    protected CurrencyPairService pairSvc;

    /**
     * Passed to the database routing resolver factory when it is created and whenever the
     * setSupportBreakAccount command changes it.
     */
    private boolean supportBreakAccount = true;

    /**
     * Keyed by provider name; each entry is turned into a provider id and applied to the resolver
     * factory when the factory is created, and at once by setSupportSEF when a factory already
     * exists.
     */
    private Map<String, Boolean> providerSupportsSEF = new HashMap<String, Boolean>();

    /**
     * When false, checkIfMidMktPremiumRequired marks every order as not needing mid market
     * pricing.
     */
    private boolean checkMidMkt = true;

    /**
     * Consulted only when doValidation is false; set by setValidation FAIL so every order is
     * rejected with a fixed text.
     */
    private boolean alwaysFailValidation = false;

    /**
     * These support flags mirror values that their commands push into orderValidationFactory; the
     * fields are read only for the command replies and that forwarding.
     */
    private boolean supportDeltaTrading = false;

    private boolean supportLimitChecking = false;

    private boolean supportPreciousMetalsSEF = false;

    private boolean supportExoticsSEF = false;

    private boolean supportDeltaTradingSEF = false;

    private boolean supportBilateralTrading = true;

    /**
     * Modifiers filled in by the constructor and applied to each order before validation, after
     * handleSEFPreProcessing has settled the SEF venue.
     */
    private OptionOrderModifierList preProcessor = new OptionOrderModifierList();

    /**
     * Applied after validation whether or not the order passed; it holds the shared USI modifier,
     * whose namespaces loadUSINamespace sets.
     */
    private OptionOrderModifierList postProcessor = new OptionOrderModifierList();

    /**
     * Kept as a field so the setPricePctCcyForCust and clearPricePctCcyForCust commands can change
     * the instance already inside preProcessor.
     */
    private OptionPriceTypeCurrencyPctModifier priceTypeMod = new OptionPriceTypeCurrencyPctModifier();

    /**
     * Orders awaiting a pricing reply, keyed by request id; a reply for an id not in the map is
     * ignored, and a second order with the same id replaces the first.
     */
    private LongMap<OptionOrder> ordersPendingCalc = new LongMap<OptionOrder>();

    /**
     * Shared rejection text; validateAndRouteOrder empties it before each order, then validators
     * and the exception handler append to it.
     */
    private StringBuilder errorMsg = new StringBuilder();

    /**
     * mustOrderBeManual checks this set last, so membership overrides the DI, manual-only, cut and
     * pip size reasons for manual execution.
     */
    private Set<String> onlyAutoProviders = new HashSet<String>(); // these
                                                                  // providers
                                                                  // will always
                                                                  // be auto

    private Set<String> reRouteProviders = new HashSet<String>();

    /**
     * Shared result set: calculateOrderRouting clears, fills and returns this same object, and
     * buildAndSendMessage and buildAndSendPTAMessage read it, so they must follow a routing
     * calculation for the same order.
     */
    private Set<OptionProviderRoutingResult> routingResults = new HashSet<OptionProviderRoutingResult>();

    private CorePacketSender sender;

    private ByteArrayMsgPool baPool;

    /**
     * Scratch buffer for the status command's reply.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * One parser is re-pointed at each incoming buffer; getMultiParser may re-point it again at a
     * transaction's collected buffers.
     */
    private MessageParser parser = new MessageParser();

    /**
     * Receives the fields of a status update so its request id can drive cleanup.
     */
    private OptionOrder tempOrder = null;

    /**
     * Reused holder pairing an order with its provider routing for the routing message builders.
     */
    private OptionRoutingResult tempRoutingResult = new OptionRoutingResult();

    /**
     * Refreshed from the PTA processor on each CAR order message.
     */
    private PTAOrderManager ptaOrderManager = null;

    private PTAOrderFactory orderFactory = null;

    /**
     * Receives every PTA-group message first; the CAR order case then reads the order this
     * processor parsed.
     */
    private PTA4CARMessageProcessor pta4CarMessageProcessor = null;

    /**
     * When true all providers use cash routing rules, and option rule routers are neither reloaded
     * nor consulted.
     */
    private boolean useCashRoutingTable = false;

    /**
     * Position of the rule that last matched, keyed by provider name plus request id; reRouteOrder
     * starts from it so a reroute continues past the rule used before.
     */
    private Map<ProviderPlusRequestId, Integer> lastRuleMap = new HashMap<ProviderPlusRequestId, Integer>();

    /**
     * Maps interface name plus request id back to the provider name, so cleanOutRuleMaps can reach
     * the lastRuleMap key from a message's destination interfaces.
     */
    private Map<ProviderPlusRequestId, String> interfaceToProviderMap = new HashMap<ProviderPlusRequestId, String>();

    /**
     * Provider names switched to cash routing rules one by one while the global cash table is off.
     */
    private Set<String> cashRoutingProviders = new HashSet<String>();

    /**
     * Open multi-part transactions keyed by transaction id, held from the start message until the
     * end or cancel message.
     */
    private IntMap<Transaction> transactions = new IntMap<Transaction>();

    /**
     * Wires messaging, reference data, commands and currency services. The builder must exist
     * before orderParser, which takes its sender, and the currency services before the validation
     * factory and the requested amount modifier, which take them. Commands are registered here, so
     * operators can issue them before any reference data has arrived.
     */
    public OptionQuoteRouterListener(Multiplexor mux, CommandTree tree, String name, CorePacketSender sender,
            final ByteArrayMsgPool baPool) {
        super(name);

        this.sender = sender;
        this.baPool = baPool;

        builder = new MessageBuilder(name);

        orderParser = new OptionOrderParser(builder.getSender());
        orderFactory = new PTAOrderFactory(getName());

        // Marks every reference data table this router reads as not ignored; addRefDataListeners
        // then subscribes to the six tables whose changes affect routing.
        setRequiredReferenceData();
        addRefDataListeners();

        addRouterCommands(tree);

        ccyData = RefDataCurrencyDataProvider.getInstance();
        ccySvc = new DefaultCurrencyService(ccyData);
        pairSvc = RefDataCurrencyPairService.getInstance();
        // The factory gets this router's name and both currency services; validators are created
        // from it on demand.
        orderValidationFactory = new OrderValidationFactory(ccySvc, pairSvc, this.getName());

        // Construct the preprocessor functors and add them to our preprocessor
        preProcessor.addModifier(new OptionCalloutAccountModifier());
        preProcessor.addModifier(new OptionParticipantNameModifier());
        preProcessor.addModifier(new OptionNDFHedgeModifier());
        preProcessor.addModifier(new OptionClearTenorModifier());
        // The order-level SEF modifier is told to use the default maker CTI code.
        boolean useDefaultMakerCTICode = true;
        preProcessor.addModifier(new MifidFieldsModifier());
        preProcessor.addModifier(new OptionOrderLevelSefFieldsModifier(useDefaultMakerCTICode));
        preProcessor.addModifier(new OptionAllocationLevelSefFieldsModifier());
        preProcessor.addModifier(new OptionBlockTradeModifier());
        preProcessor.addModifier(new OptionRequestedAmtModifier(pairSvc));
        preProcessor.addModifier(new OptionTradeSourceModifier());
        preProcessor.addModifier(new OptionSubStrategyModifier());
        // This is the same instance the per-customer percent currency commands change, so those
        // settings reach later orders without rebuilding the list.
        preProcessor.addModifier(priceTypeMod);
        preProcessor.addModifier(new OptionCalloutOrderModifier());
        preProcessor.addModifier(new OptionTradeDateModifer());
        preProcessor.addModifier(new OptionAllocationNumberModifier());

        // Construct the postprocessor functors and add them to our
        // postprocessor
        postProcessor.addModifier(OptionUSIModifier.getInstance());

        // Create the PTA message processor
        pta4CarMessageProcessor = new PTA4CARMessageProcessor(getName());
        // Replaces the factory created above with the PTA processor's own, so the field refers to
        // the factory that parses CAR orders.
        orderFactory = pta4CarMessageProcessor.getOrderFactory();
    }

    @Override
    public void onMessage(ByteArray ba, boolean isOurs) {
        // Start of the message, which getMultiParser needs to copy the whole message into a
        // transaction buffer.
        int savepos = ba.position();
        parser.setBuffer(ba);
        short msgType;
        try {
            // getMultiParser returns null for every part until the end message; then the parser
            // reads the collected parts and processing continues with them.
            if (parser.isPartOfTransaction()) {
                MessageParser multiParser = getMultiParser(parser, savepos);
                if (multiParser == null) {
                    Logger.event("getName().onMessage(): Wait for next one");
                    return;
                }
            }
            // Read only after getMultiParser may have re-pointed the parser at a finished
            // transaction's collected parts.
            msgType = parser.getMsgType();

            // PTA messages are handed to the processor and still go on to the switch, where the
            // CAR order case reads what the processor parsed.
            if (parser.getMsgGroup() == MsgGroup.PTA) {
                pta4CarMessageProcessor.onMessage(parser, msgType, parser.getMsgGroup(), false, 0, true, isOurs,
                        true);
            }

            // Option-group messages whose type maps to a lifecycle REQUEST are routed here and
            // never reach the switch; other lifecycle events fall through to it.
            if (MsgGroup.isOption(parser.getMsgGroup())) {
                // Lifecycle requests are handled before the message type switch
                PostTradeTypeAndEvent ptEvent = PostTradeLifecycleUtils.getTypeAndEvent(msgType);
                if (ptEvent != null && ptEvent.getEvent() == PostTradeLifecycleEvent.REQUEST) {
                    OptionOrder lifecycleOrder = orderParser.parseOptionOrderMessage(parser);
                    if (lifecycleOrder != null) {
                        validateAndRouteLifecycleOrder(lifecycleOrder, ptEvent.getLcType());
                    }
                    return;
                }
            }
            switch (msgType) {
            // Only option deals are handled, and only after the PTA factory reports parsing done;
            // otherwise the message is dropped without a reply. The order is looked up by the
            // manager's current gtmsid, and a missing order produces a PTA reject.
            case PTAOrderFactory.CAR_ORDER:
                ptaOrderManager = pta4CarMessageProcessor.getOrderManager();
                if (ptaOrderManager.getDealType().isOption()) {
                    if (pta4CarMessageProcessor.getOrderFactory().isDoneParsing()) {
                        PTAOptionOrder ptaOptionOrder = (PTAOptionOrder) ptaOrderManager
                                .retrieveOrder(ptaOrderManager.getGtmsid());

                        if (ptaOptionOrder != null) {
                            ptaOptionOrder.setIsCar(true);
                            validateAndRoutePTAOrder(ptaOptionOrder);
                        } else {
                            Logger.debug(getName(), rejMsg);
                            sendReject(rejMsg);
                        }
                    }
                }
                return;
            // An order of this type is parsed and, when hedge pricing is needed, parked under its
            // request id until a 20675 or 20676 reply with the same id arrives; otherwise it is
            // validated and routed at once.
            case 20483:
                // Stuff the option trade in a OptionOrder, validate and send it
                // along
                OptionOrder incomingOrder = orderParser.parseOptionOrderMessage(parser);
                if (incomingOrder != null) {
                    if (needToPriceOrderFirst(incomingOrder)) {
                        ordersPendingCalc.put(incomingOrder.getMibevoRequestId(), incomingOrder);
                        Logger.debug(getName(), " Wait for prices to come for order ",
                                incomingOrder.getMibevoRequestId());
                    } else {
                        validateAndRouteOrder(incomingOrder);
                    }
                }
                return;
            // A pricing reply releases the parked order with the same request id; a reply with no
            // parked order is dropped. Only prices are copied, with no side filter, no quote
            // parameters and no calculated amounts, and the order is marked as having valid prices
            // before routing.
            case 20675: {
                OptionOrder priceOrder = orderParser.parseOptionOrderMessage(parser);
                if (priceOrder != null) {
                    OptionOrder cachedOrder = ordersPendingCalc.get(priceOrder.getMibevoRequestId());
                    if (cachedOrder == null) {
                        return;
                    }
                    ordersPendingCalc.remove(priceOrder.getMibevoRequestId());
                    boolean copyCalculatedAmounts = false;
                    boolean includeQuoteParams = false;
                    PriceSide pside = null;
                    cachedOrder.copyPricesFrom(priceOrder, pside, includeQuoteParams, copyCalculatedAmounts);
                    cachedOrder.setValidPrices(true);
                    validateAndRouteOrder(cachedOrder);
                }
                return;
            }
            // An error reply also releases the parked order, but marks its prices invalid before
            // it goes through validation and routing.
            case 20676: {
                OptionErrorMessageHolder errorHolder = new OptionErrorMessageHolder();
                OptionOrderParser.parseErrorMessage(parser, errorHolder);
                OptionOrder cachedOrder = ordersPendingCalc.get(errorHolder.getMibevoRequestId());
                if (cachedOrder == null) {
                    return;
                }
                ordersPendingCalc.remove(errorHolder.getMibevoRequestId());
                cachedOrder.setValidPrices(false);
                validateAndRouteOrder(cachedOrder);
                return;
            }
            // Triggers the one-time routing setup in runRefDataCompletePostProcessing.
            case 21021:
                Logger.event("optroute:Received ReferenceData Complete Message");
                runRefDataCompletePostProcessing();
                return;
            // A reroute request is parsed and reRouteOrder picks the next interface for the
            // provider that answered.
            case 28750:
                // Stuff the option trade in a OptionOrder and send it along
                OptionOrder rerouteOrder = orderParser.parseOptionOrderMessage(parser);
                if (rerouteOrder != null) {
                    reRouteOrder(rerouteOrder);
                }
                return;
            // Each read consumes the parser, so bufferReset rewinds before reading destinations
            // and again before parsing. Only status fields are parsed, into tempOrder; its request
            // id drives the rule map cleanup and, for client-bound messages, it is removed from
            // the bilateral cache.
            case 20500: {
                boolean isForClient = OptionOrderParser.matchesDestination(parser, OrderStateManager.CLIENT_SOURCE);
                parser.bufferReset();
                String[] dests = OptionOrderParser.getDestinations(parser);
                parser.bufferReset();
                tempOrder = new OptionOrder("", "");
                OptionOrderParser.parseStatusUpdateMessage(parser, tempOrder);
                if (isForClient) {
                    BilateralOptionOrderCache.getInstance().removeElement(tempOrder);
                }
                cleanOutRuleMaps(dests, tempOrder.getMibevoRequestId());
                return;
            }

            // Same as the status case, but the full order is parsed; an unparseable order skips
            // both the cache removal and the cleanup.
            case 20501: {
                boolean isForClient = OptionOrderParser.matchesDestination(parser, OrderStateManager.CLIENT_SOURCE);
                parser.bufferReset();
                String[] dests = OptionOrderParser.getDestinations(parser);
                parser.bufferReset();
                OptionOrder doneOrder = orderParser.parseOptionOrderMessage(parser);
                if (doneOrder != null) {
                    if (isForClient) {
                        BilateralOptionOrderCache.getInstance().removeElement(doneOrder);
                    }
                    cleanOutRuleMaps(dests, doneOrder.getMibevoRequestId());
                }
                return;
            }
            default:
                return;
            }
        } finally {
            // Buffers collected for a transaction belong to this listener and go back to the pool
            // once the assembled message has been handled, whichever path was taken.
            if (parser != null && parser.isMultiMsg()) {
                for (ByteArray bam : parser.getMultiBuffers()) {
                    baPool.returnByteArray(bam);
                }
            }
        }
    }

    /**
     * Destinations are interface names. Each one known for this request leads to its provider, and
     * both the interface entry and the provider's last-rule entry are removed. Example: request 42
     * routed to provider P through interface P1 stored (P1,42)->P and (P,42)->rule position; a
     * message addressed to P1 for 42 removes both. Destinations with no entry are skipped.
     */
    private void cleanOutRuleMaps(String[] dests, long requestId) {
        // clean out the super huge memory leak
        for (String dest : dests) {
            ProviderPlusRequestId ppi = new ProviderPlusRequestId(dest, requestId);
            String prov = interfaceToProviderMap.get(ppi);
            if (prov != null) {
                interfaceToProviderMap.remove(ppi);
                ProviderPlusRequestId routeKey = new ProviderPlusRequestId(prov, requestId);
                lastRuleMap.remove(routeKey);
            }
        }

    }

    // Only route MakerEntityType: Participant and PROVIDER_INTERFACE
    // MakerEntityType: Dealingcode are sent as is
    private void validateAndRouteLifecycleOrder(OptionOrder lifecycleOrder, PostTradeLifecycleType lcType) {
        // The outgoing routing message carries a single maker: the first maker is taken and the
        // rest dropped by clearMakers. With no makers, targetAPI stays null and nothing is sent.
        String targetMaker = null;
        String targetAPI = null;
        if (lifecycleOrder.getMakers().size() > 0) {
            targetMaker = lifecycleOrder.getMakers().iterator().next();
            lifecycleOrder.clearMakers();
            // A dealing code is already the destination and is used unchanged.
            if (lifecycleOrder.getMakerEntityType() == MakerEntityType.DEALING_CODE) {
                targetAPI = targetMaker;
            } else {
                // The maker is looked up as a provider name
                boolean isManual = true;
                // First choice is the provider's first interface in manual execution mode.
                OptionProviderInterfaces.OptionProviderInterfaceObj providerInterfaceObj = RefDataHelper
                        .lookupFirstProviderInterfaceByExecutionMode(targetMaker, isManual);
                if (providerInterfaceObj != null) {
                    targetAPI = providerInterfaceObj.getName();
                } else {
                    // Without a manual interface, route to the provider's
                    // interface if it has exactly one. Otherwise targetAPI
                    // stays null and the message is dropped.
                    Providers.ProviderObj providerObj = RefDataHelper.lookupProviderByName(targetMaker);
                    if (providerObj != null) {
                        long providerId = providerObj.getProviderId();
                        Collection<OptionProviderInterfaces.OptionProviderInterfaceObj> objects = OptionProviderInterfaces
                                .instance().getByProviderId(providerId);
                        if (objects != null && objects.size() == 1) {
                            // there is just 1
                            targetAPI = objects.iterator().next().getName();
                        }
                    }
                }
            }
        }

        // Lifecycle types without a routing response type yield null here.
        Short msgType = PostTradeLifecycleUtils.getMsgType(PostTradeLifecycleEvent.ROUTING_RESPONSE, lcType);
        // If no interface was found, or the lifecycle type has no routing response type, nothing
        // is sent and no buffer is taken.
        if (msgType != null && targetAPI != null) {
            builder.setBuffer(baPool.getByteArray());
            lifecycleOrder.setMaker(targetAPI);
            builder.reset(msgType.shortValue());
            // tempRoutingResult is shared, so its provider routing set is cleared and then holds
            // only this non-default entry naming the provider and its interface.
            tempRoutingResult.setOrder(lifecycleOrder);
            Set<OptionProviderRoutingResult> routingResults = tempRoutingResult.getProviderRouting();
            routingResults.clear();
            OptionProviderRoutingResult thisResult = new OptionProviderRoutingResult();
            thisResult.setProvider(targetMaker);
            thisResult.setProviderInterface(targetAPI);
            thisResult.setDefault(false);
            routingResults.add(thisResult);
            OptionOrderParser.buildDealerRoutingMessage(builder, tempRoutingResult);
            builder.finishAndFlip();
            sendMessage(builder.getBuffer());
        }
    }

    /**
     * Sends a PTA reject carrying only the given text; used when a CAR order cannot be retrieved.
     */
    private void sendReject(String rejMsg) {
        builder.setBuffer(baPool.getByteArray());
        builder.reset(PTAOrderFactory.REJECTED);
        builder.put((short) 32601, rejMsg);
        builder.finishAndFlip();
        sendMessage(builder.getBuffer());
    }

    // build a routing reject message, the text field is set to errorMsg
    private void sendRoutingReject(OptionOrder incomingOrder, String errorMsg) {
        // Sends a status update with the reason in the order's text field; the order object keeps
        // that text afterwards.
        builder.setBuffer(baPool.getByteArray());
        builder.reset((short) 20520);
        incomingOrder.setText(errorMsg);
        OptionOrderParser.buildStatusUpdateMessage(builder, null, incomingOrder, null, null);
        builder.finishAndFlip();
        sendMessage(builder.getBuffer());
    }

    /**
     * True only when hedge pricing is enabled and the delta hedge side rule's
     * needToPriceOrderFirst also returns true.
     */
    private boolean needToPriceOrderFirst(OptionOrder incomingOrder) {
        return doHedgePricing && CalculatedDeltaHedgeSideValidationRule.needToPriceOrderFirst(incomingOrder);
    }

    /**
     * Routes a CAR order straight to its executing provider with no pre-processing, validation or
     * venue filtering. A ROUTED reply follows when any routing result exists; otherwise a REJECTED
     * reply is sent with the reject flag set.
     */
    private void validateAndRoutePTAOrder(PTAOptionOrder ptaOptionOrder) {
        boolean excludeAutoPrice = false;

        OptionOrder incomingOrder = ptaOptionOrder.getOrder();

        // call routing rules
        Set<String> compatibleProviders = new HashSet<String>();
        compatibleProviders.add(incomingOrder.getExecutingProvider());
        int startingRule = -1;
        // The returned set is the shared routingResults itself, which buildAndSendPTAMessage
        // reads.
        routingResults = calculateOrderRouting(ptaOptionOrder.getOrder(), compatibleProviders, excludeAutoPrice,
                startingRule);

        if (!routingResults.isEmpty()) {
            buildAndSendPTAMessage(PTAOrderFactory.ROUTED, ptaOptionOrder, false);
        } else {
            buildAndSendPTAMessage(PTAOrderFactory.REJECTED, ptaOptionOrder, true);
        }
    }

    private void validateAndRouteOrder(OptionOrder incomingOrder) {
        // Steps in order: pre-process, validate, post-process, then for valid orders filter
        // providers, publish an update, route, set the mid market flag and time to live, send the
        // routing, reject incompatible providers and cache the order. A failed validation or an
        // exception produces a 20520 status with the collected error text.
        boolean isValid = true;
        boolean excludeAutoPrice = false; // default to allow auto priced orders
        // to flow naturally
        errorMsg.setLength(0);
        // errorMsg is shared and was just emptied. Pre-processing runs first so validators see the
        // SEF venue and modifier fields already filled in.
        try {
            // Apply any needed modifications to the order
            preProcessOrder(incomingOrder);

            // if doing order validation, call it here
            if (doValidation) {
                // Created on first use, and again after any command that nulls it.
                if (validator == null) {
                    validator = orderValidationFactory.getValidator(ValidationType.EXECUTION);
                }

                isValid = validator.isValidOrder(incomingOrder, errorMsg);
            } else if (alwaysFailValidation) {
                errorMsg.append("TRADE FAILED VALIDATION");
                isValid = false;
            }

            // Apply any needed modifications to the order
            postProcessOrder(incomingOrder);
        } catch (Exception e) {
            // Any exception in pre-processing, validation or post-processing becomes a generic
            // text appended after whatever a validator already wrote.
            Logger.error(new Object[] { "OptionRouter", e });
            isValid = false;
            errorMsg.append("Unable to process the request.");
        }

        if (isValid) {
            // check if SEF requested venue can be satisfied by routing to one
            // or more providers

            SEFVenue requestedVenue = SEFValidationHelper.getRequestedVenue(incomingOrder);
            // SEF filtering happens only when enabled and the requested venue demands the check;
            // otherwise the order's own makers are the starting set.
            boolean checkSEF = doSEFValidation && requestedVenue.requiresSEFCheck();

            // Apply any aggressive filtering for SEF venue
            Set<String> compatibleProviders = checkSEF
                    ? SEFValidationHelper.findAllProvidersCompatibleWithRequestedVenue(incomingOrder)
                    : incomingOrder.getMakers();

            // The Mifid and customer Lei filters each narrow the set further, using the order's
            // venue.
            compatibleProviders = OptionOrderUtils.filterMifidCompatibleProviders(compatibleProviders,
                    incomingOrder.getVenue(), incomingOrder);
            compatibleProviders = OptionOrderUtils.filterProvidersByCustomerLei(compatibleProviders,
                    incomingOrder.getVenue(), incomingOrder);
            OptionOrderUtils.checkPermit(compatibleProviders, incomingOrder.getUser());

            // Should also check if the incomingOrder specified any providers
            // that are not compatible
            Set<String> incompatibleProviders = new HashSet<String>(incomingOrder.getMakers());
            // Providers the client asked for but the filters removed. Example: makers {A,B,C} with
            // compatible {A,C} leaves {B}. It is taken before routing because
            // calculateOrderRouting replaces the makers with interface names.
            incompatibleProviders.removeAll(compatibleProviders);

            // The update goes out before routing, so it carries the order as pre-processing left
            // it, still with the requested makers.
            publishUpdateMessage(incomingOrder);

            // call routing rules
            int startingRule = -1;
            routingResults = calculateOrderRouting(incomingOrder, compatibleProviders, excludeAutoPrice, startingRule);
            // An empty result rejects the whole request; no incompatible-provider rejects or
            // caching follow.
            if (routingResults == null || routingResults.isEmpty()) {
                // No providers are available for this order, send Reject back
                sendRoutingReject(incomingOrder, "Unable to route to any provider.");
                return;
            }

            // Only the mid market flag on the order changes here.
            checkIfMidMktPremiumRequired(incomingOrder);

            // set the expiration time (i.e. Time to live) for the order
            int timeToLive = getOverallNegotationTimeoutInSeconds(incomingOrder);
            incomingOrder.setTimeToLiveInSeconds(timeToLive);

            // send the validated order with its routing
            buildAndSendMessage((short) 20509, incomingOrder);

            // Each incompatible provider gets its own client-bound reject. These calls change the
            // text and response source of incomingOrder itself; the routing message above was
            // already sent with the unchanged order.
            for (String incompatibleProvider : incompatibleProviders) {
                // The reject text names the SEF venue unless MTF support is enabled, in which case
                // it names the order's venue.
                if (!OptionOrderUtils.isMTFEnabled()) {
                    rejectQuoteRequestsForIncompatibleProvider(incomingOrder, incompatibleProvider,
                            "The requested SEF venue " + requestedVenue
                                    + " is not compatible with this provider " + incompatibleProvider);
                } else {
                    rejectQuoteRequestsForIncompatibleProvider(incomingOrder, incompatibleProvider,
                            "The requested venue " + incomingOrder.getVenue()
                                    + " is not compatible with this provider " + incompatibleProvider);
                }
            }

            // Keep track of bilateral requests
            BilateralOptionOrderCache.getInstance().addElement(incomingOrder);

        } else {
            // Same reply as sendRoutingReject, with the collected validation or exception text.
            this.builder.setBuffer(baPool.getByteArray());
            this.builder.reset((short) 20520);
            incomingOrder.setText(errorMsg.toString());

            OptionOrderParser.buildStatusUpdateMessage(this.builder, null, incomingOrder, null, null);
            builder.finishAndFlip();
            sendMessage(builder.getBuffer());
        }

    }

    /**
     * Sends the order with the shared routingResults, so the caller must have run
     * calculateOrderRouting for this order just before.
     */
    public void buildAndSendMessage(short msgType, OptionOrder incomingOrder) {
        builder.setBuffer(baPool.getByteArray());
        builder.reset(msgType);
        tempRoutingResult.setOrder(incomingOrder);
        tempRoutingResult.setProviderRouting(routingResults);
        OptionOrderParser.buildDealerRoutingMessage(builder, tempRoutingResult);
        builder.finishAndFlip();
        sendMessage(builder.getBuffer());
    }

    /**
     * Like buildAndSendMessage, but builds the PTA form, passing the PTA order and the reject
     * flag.
     */
    public void buildAndSendPTAMessage(short msgType, PTAOptionOrder incomingOrder, boolean isReject) {
        builder.setBuffer(baPool.getByteArray());
        builder.reset(msgType);
        tempRoutingResult.setOrder(incomingOrder.getOrder());
        tempRoutingResult.setProviderRouting(routingResults);
        OptionOrderParser.buildPTARoutingMessage(builder, tempRoutingResult, incomingOrder, isReject);
        builder.finishAndFlip();
        sendMessage(builder.getBuffer());
    }

    /**
     * Finds the next interface for the provider that answered. Routing is forced manual, only the
     * original provider is considered, and the search starts at the rule position last recorded
     * for that provider and request, which only the cash rule router receives. The new interface
     * is read back from the makers that calculateOrderRouting rewrote; with no route it is null.
     */
    private void reRouteOrder(OptionOrder incomingOrder) {
        String originalProvider = incomingOrder.getRespondingProvider();
        boolean excludeAutoPrice = true;
        reRouteProviders.clear();
        reRouteProviders.add(originalProvider);
        // call routing rules
        int startingRule = -1;
        ProviderPlusRequestId ppi = new ProviderPlusRequestId(originalProvider, incomingOrder.getMibevoRequestId());
        Integer lastMatchingRule = lastRuleMap.get(ppi);
        if (lastMatchingRule != null) {
            startingRule = lastMatchingRule;
        }

        // The returned set is not used here, but the call still records the new rule position and
        // interface mapping for this request, so a further reroute moves on again.
        calculateOrderRouting(incomingOrder, reRouteProviders, excludeAutoPrice, startingRule);

        String routedProvider = null;
        Set<String> providers = incomingOrder.getMakers();
        if (providers.size() > 0) {
            routedProvider = providers.iterator().next();
        }

        // The 28751 reply carries both the original provider and the new interface, or null when
        // nothing matched.
        builder.setBuffer(baPool.getByteArray());
        builder.reset((short) 28751);
        OptionOrderParser.buildDealerReroutingMessage(builder, incomingOrder, originalProvider, routedProvider);
        builder.finishAndFlip();

        sendMessage(builder.getBuffer());
    }

    private void sendMessage(ByteArray ba) {
        sender.sendMessage(ba);

    }

    /**
     * The SEF venue is settled before any modifier runs.
     */
    private boolean preProcessOrder(OptionOrder incomingOrder) {
        // handle the SEF fields
        handleSEFPreProcessing(incomingOrder);

        return preProcessor.apply(incomingOrder);
    }

    private boolean postProcessOrder(OptionOrder incomingOrder) {
        return postProcessor.apply(incomingOrder);
    }

    /**
     * Passing no destinations and this object as buffer supplier lets the parser split the order
     * over as many pool buffers as it needs; each one is sent in turn, and a null result sends
     * nothing.
     */
    private void publishUpdateMessage(OptionOrder incomingOrder) {
        Set<String> dests = null;
        ByteArray[] outMsgs = this.orderParser.buildOptionOrderMessages(builder, (short) 20656, dests,
                incomingOrder, this);
        if (outMsgs != null) {
            for (ByteArray ba : outMsgs) {
                this.sendMessage(ba);
            }
        }
    }

    /**
     * outgoingOrder is the same object as incomingOrder, so the response source and text set here
     * stay on the caller's order. Only the client source is addressed.
     */
    private void rejectQuoteRequestsForIncompatibleProvider(OptionOrder incomingOrder, String incompatibleProvider,
            String reason) {

        Set<String> destinations = Collections.singleton(OrderStateManager.CLIENT_SOURCE);

        OptionOrder outgoingOrder = incomingOrder;
        OptionOrderUtils.setMibevoSystemAsSourceOfResponse(outgoingOrder, incompatibleProvider);
        outgoingOrder.setText(reason);

        builder.setBuffer(baPool.getByteArray());
        builder.reset((short) 20490);

        OptionOrderParser.buildStatusUpdateMessage(builder, destinations, outgoingOrder);
        builder.finishAndFlip();
        sendMessage(builder.getBuffer());
    }

    /**
     * Any change in a listened table rebuilds every rule router, not only the affected provider's.
     */
    @Override
    public void refDataChanged(RefDataObj obj) {
        if (isRefDataPostProcessingComplete) {
            Logger.event(name, ":Processing RefDataChanged: ", obj.toString());
            loadRefDataRoutingRules();
        }

    }

    /**
     * Deletions are handled the same way as changes.
     */
    @Override
    public void refDataDeleted(RefDataObj obj) {
        if (isRefDataPostProcessingComplete) {
            Logger.event(name, ":Processing RefDataDeleted: ", obj.toString());
            loadRefDataRoutingRules();
        }
    }

    /**
     * Cash routers are rebuilt when the cash table is on globally or for at least one provider;
     * option routers are rebuilt whenever the global cash table is off. Example: global off with
     * one cash provider rebuilds both maps; global on rebuilds only the cash map and leaves the
     * option map as it was.
     */
    private void loadRefDataRoutingRules() {
        Logger.event(name, ":Loading Provider Routing Rules from ReferenceData");

        if (useCashRoutingTable || cashRoutingProviders.size() > 0) {
            providerRouterMap.clear();
            Set<String> providers = ProviderRoutingRules.instance().getAllProvidersWithRules();
            if (providers != null) {
                for (String provider : providers) {
                    loadCashRoutingRulesForProvider(provider);
                }
            }
        }

        if (!useCashRoutingTable) {
            optionProviderRouterMap.clear();
            Set<Long> providerIds = OptionProviderRoutingRules.instance().getAllProviderIds();
            if (providerIds != null) {
                for (Long providerId : providerIds) {
                    loadOptionRoutingRulesForProvider(providerId);
                }
            }
        }
    }

    /**
     * A router is stored only when the provider has rules and the router keeps at least one; any
     * other provider gets an empty router later, on demand, in calculateProviderRoutingFromRules.
     */
    private void loadOptionRoutingRulesForProvider(Long providerId) {
        Logger.debug(name, ":Loading Routing Rules for ProviderId: ", providerId);
        optionProviderRouterMap.remove(providerId);

        Set<OptionProviderRoutingRules.OptionProviderRoutingRuleObj> rules = OptionProviderRoutingRules.instance()
                .getProviderRules(providerId);

        if (rules != null && rules.size() > 0) {
            OptionProviderRouter providerRouter = new OptionProviderRouter(providerId.longValue(), rules);

            if (providerRouter.numberOfRules() > 0) {
                optionProviderRouterMap.put(providerId, providerRouter);
            }
        }
    }

    /**
     * Builds a ProviderRouter from the provider's rows in the cash rules table and stores it by
     * provider name, under the same non-empty conditions as the option version.
     */
    private void loadCashRoutingRulesForProvider(String provider) {
        Logger.debug(name, ":Loading Routing Rules for Provider: ", provider);
        optionProviderRouterMap.remove(provider);

        Set<ProviderRoutingRules.ProviderRoutingRulesObj> rules = ProviderRoutingRules.instance()
                .getInterfacesByProvider(provider);

        if (rules != null && rules.size() > 0) {
            ProviderRouter providerRouter = new ProviderRouter(provider, rules);

            if (providerRouter.numberOfRules() > 0) {
                providerRouterMap.put(provider, providerRouter);
            }
        }
    }

    /**
     * Chooses the table per provider: option rules unless the cash table is on globally or for
     * this provider. The option path resolves the provider id, builds a router on demand and
     * passes excludeAutoPrice but not startingRule; the cash path does the reverse. A found result
     * is stamped with the provider name, and null means no route.
     */
    private OptionProviderRoutingResult calculateProviderRoutingFromRules(String provider, OptionOrder order,
            boolean excludeAutoPrice, int startingRule) {

        OptionProviderRoutingResult result = null;

        if (!useCashRoutingTable && !cashRoutingProviders.contains(provider)) {
            Long providerId = RefDataHelper.lookupProviderIdByName(provider);
            if (providerId != null) {
                OptionProviderRouter providerRouter = optionProviderRouterMap.get(providerId);

                if (providerRouter == null) {
                    providerRouter = new OptionProviderRouter(providerId.longValue());
                    optionProviderRouterMap.put(providerId, providerRouter);
                }

                result = providerRouter.routeOrder(order, excludeAutoPrice);
                if (result != null) {
                    result.setProvider(provider);
                }
            } else if (order.IsCar() || order.getMakerEntityType() != MakerEntityType.DEALING_CODE) {
                // An unresolved name is logged only for CAR orders or non dealing code makers;
                // dealing code makers pass silently, and calculateOrderRouting keeps them by name.
                Logger.error(name, ":Error calculating routing for Provider:", provider, "for OptionOrder:",
                        order.getMibevoRequestId(), ":Error looking up ProviderId");
            }
        } else {
            // Cash routing rules
            ProviderRouter providerRouter = providerRouterMap.get(provider);

            if (providerRouter == null) {
                providerRouter = new ProviderRouter(provider);
                providerRouterMap.put(provider, providerRouter);
            }
            result = providerRouter.routeOrder(order, startingRule);
            if (result != null) {
                result.setProvider(provider);
            }
        }

        return result;
    }

    /*
     * Check if a mid market premium pricing is required. Fields are obtained
     * FROM the incoming order. Only the mid market flag is set on the order.
     */
    private void checkIfMidMktPremiumRequired(OptionOrder order) {
        // It is false whenever checkMidMkt is off. Otherwise it stays true unless both currencies
        // are BIS currencies, no leg is cash settled, the pair is known, and no leg delivers after
        // the six month settle date counted from the trade date.
        boolean required = false;
        if (checkMidMkt) {
            required = true;

            // if either ccy is not a BIS currency, mid market stays required
            Currencies.Currency ccy1Obj = Currencies.instance().get(order.getCcy1());
            Currencies.Currency ccy2Obj = Currencies.instance().get(order.getCcy2());
            if (ccy1Obj != null && ccy2Obj != null) {
                if (ccy1Obj.isBisCurr() && ccy2Obj.isBisCurr()) {
                    // check if CASH
                    boolean isCash = false;
                    // Stops at the first cash settled leg; one is enough to keep the flag true.
                    for (int i = 0; i < order.numberOfStructures() && !isCash; i++) {
                        OptionStructure s = order.getStructure(i);
                        for (int j = 0; j < s.size() && !isCash; j++) {
                            if (s.getOption(j).getSettlementType() == SettlementType.CASH) {
                                isCash = true;
                            }
                        }
                    }
                    if (!isCash) {
                        // must be delivery
                        DiscreteDate todayDate = order.getPricingParams().getTradeDate();
                        CurrencyPair ccyPair = pairSvc.getCurrencyPair(order.getCcy1(), order.getCcy2());
                        if(ccyPair != null) {
                        	// Six month settle date for the pair from the trade date. Example: if
                        	// it falls on day D, a leg delivering the day after D sets the flag,
                        	// while legs all delivering on or before D leave it false.
                        	DiscreteDate fwdDate = ccyPair.getSettleDate(todayDate, new GeneralTenor(6,
                                TenorIdentifier.MONTH));

                        	required = false;
                        	for (int i = 0; i < order.numberOfStructures() && !required; i++) {
                        		OptionStructure s = order.getStructure(i);
                        		for (int j = 0; j < s.size() && !required; j++) {
                        			DiscreteDate delDate;
                        			delDate = s.getOption(j).getDelivery();
                        			// Only a compareTo result of exactly 1 counts as later, and
                        			// the loops stop at the first such leg.
                        			required = delDate.compareTo(fwdDate) == 1;
                        		}
                        	}
                        }
                    }

                }
            }
        }
        order.setMidMktValid(required);
    }

    /**
     * Appends a text report: timeouts, whether post-processing finished, database settings with
     * the password masked, validation flags, and each option rule router with its provider name
     * and rule count.
     */
    @Override
    public void status(StringBuilder sb) {
        sb.append("OptionQuoteRouter:").append("\r\n");
        sb.append("\r\n");
        sb.append("Overall Negotiation Timeout:   ").append(overallNegotiationTimeoutSeconds).append(" seconds")
                .append("\r\n");
        sb.append("Overall Negotiation RFI Timeout:   ").append(overallRFINegotiationTimeoutSeconds).append(" seconds")
                .append("\r\n");
        if (isRefDataPostProcessingComplete) {
            sb.append("RefDataPostProcessing  Complete").append("\r\n");
        } else {
            sb.append("RefDataPostProcessing  NOT Complete").append("\r\n");
        }
        sb.append("\r\n");

        if (dds != null) {
            sb.append("DatabaseDataSource initialized").append("\r\n");
            sb.append("Connection URL: ").append(dbConnectionURL).append(", ");
            sb.append("Username: ").append(dbUsername).append(", ");
            sb.append("Password: ").append(dbPassword == null ? null : "****").append("\r\n");
            if (routingDBResolverFactory != null) {
                sb.append("RoutingDBResolverFactory is initialized with ")
                        .append(routingDBResolverFactory.numOfProviders()).append(" providers").append("\r\n");
            }
            sb.append("\r\n");
        }

        sb.append("Set Validation: ").append(doValidation).append("\r\n");
        sb.append("Always Fail Validation: ").append(alwaysFailValidation).append("\r\n");
        sb.append("\r\n");

        if (optionProviderRouterMap != null) {
            sb.append("ProviderRouterMap has ").append(optionProviderRouterMap.size()).append(" elements")
                    .append("\r\n");
            for (Long providerId : optionProviderRouterMap.keySet()) {
                String providerName = RefDataHelper.lookupProviderNameById(providerId);
                if (providerName == null) {
                    providerName = "unknown";
                }
                // A provider whose name cannot be found is shown as unknown; a missing router
                // shows -1 rules.
                sb.append("- ProviderId: ").append(providerId).append(" (").append(providerName).append(") has ");
                OptionProviderRouter router = optionProviderRouterMap.get(providerId);
                int numberOfRules = -1;
                if (router != null) {
                    numberOfRules = router.numberOfRules();
                }
                sb.append(numberOfRules).append(" rules.").append("\r\n");
            }
        }
        sb.append("\r\n");
    }

    /**
     * Only these six tables trigger rule reloads on change or deletion.
     */
    private void addRefDataListeners() {
        Providers.instance().addListener(this);
        OptionProviders.instance().addListener(this);
        OptionProviderInterfaces.instance().addListener(this);
        OptionProviderRoutingRules.instance().addListener(this);
        ProviderRoutingRules.instance().addListener(this);
        ProviderInterfaces.instance().addListener(this);
    }

    /**
     * Marks each table this router reads, including those used by validation and pre-processing,
     * as not ignored.
     */
    private void setRequiredReferenceData() {
        Providers.instance().setIgnore(false);
        OptionProviders.instance().setIgnore(false);
        OptionProviderCuts.instance().setIgnore(false);
        OptionProviderLocations.instance().setIgnore(false);
        ProviderInterfaces.instance().setIgnore(false);
        OptionProviderInterfaces.instance().setIgnore(false);
        OptionProviderRoutingRules.instance().setIgnore(false);
        ProviderRoutingRules.instance().setIgnore(false);
        OptionRFQTimeouts.instance().setIgnore(false);
        OptionStructureTypes.instance().setIgnore(false);
        Customers.instance().setIgnore(false);
        LimitSetsUsers.instance().setIgnore(false);
        LimitSets.instance().setIgnore(false);
        LimitSetLimits.instance().setIgnore(false);
        DealingCodes.instance().setIgnore(false);
        Currencies.instance().setIgnore(false);
        CCYPairs.instance().setIgnore(false);
        OptionCurrencyPairs.instance().setIgnore(false);
        HolidayCalendars.instance().setIgnore(false);
        Participants.instance().setIgnore(false);
        LegalEntities.instance().setIgnore(false);
        ProviderBranches.instance().setIgnore(false);
        Accounts.instance().setIgnore(false);
        ProvidersAccounts.instance().setIgnore(false);
        OptionProviderPipData.instance().setIgnore(false);
        GlobalPreference.instance().setIgnore(false);
        EnvProperties.instance().setIgnore(false);
        OptionUsersProviders.instance().setIgnore(false);
        UsersAccounts.instance().setIgnore(false);
    }

    /**
     * Judges readiness by table sizes: providers, option providers and option provider interfaces
     * must each be non-empty. When not ready it logs the sizes at debug level.
     */
    private boolean isReferenceDataCompletelyLoaded() {
        // Check sizes of reference data rather than a ready state
        boolean isLoaded = Providers.instance().size() > 0 && OptionProviders.instance().size() > 0
                && OptionProviderInterfaces.instance().size() > 0 && OptionProviderRoutingRules.instance().size() >= 0;

        if (!isLoaded) {
            Logger.debug(new Object[] { "ReferenceData is not fully loaded: ",
                    RefDataHelper.displayRefDataBaseSizes(Providers.instance(), OptionProviders.instance(),
                            OptionProviderInterfaces.instance(), OptionProviderRoutingRules.instance()) });
        }

        return isLoaded;
    }

    /*
     * Called when we get the ReferenceData Complete message. Sets up routing
     * tables and perform any other one time complete refdata tasks
     */
    private void runRefDataCompletePostProcessing() {
        // Runs only once reference data looks loaded and only once per session; an early complete
        // message does nothing, and the next one retries. The database resolver step fails with a
        // log when initDB has not succeeded, but completion is still marked.
        if (isReferenceDataCompletelyLoaded()) {
            if (!isRefDataPostProcessingComplete) {
                Logger.event(name, ":Performing RefData Complete Post Processing");
                // subscribe to all option currency pairs
                String filterByCcy = null;
                // With a null filter no currency restriction is passed to the option currency pair
                // subscription.
                OptionOrderUtils.subscribeToAllOptionCurrencyPairs(name, filterByCcy);
                loadRefDataRoutingRules();
                createDBRoutingResolverFactory();
                isRefDataPostProcessingComplete = true;
            }
        }
    }

    /**
     * Routes one order to the given providers and rewrites its makers. For each provider it
     * decides manual execution, asks the rule router for a result and, on success, records the
     * result, the interface, the matched rule position and the interface-to-provider link.
     * Example: providers {A,B} where A matches interface A1 and B matches nothing leaves makers
     * {A1} and one result.
     */
    private Set<OptionProviderRoutingResult> calculateOrderRouting(OptionOrder order, Set<String> providerNames,
            boolean excludeAutoPrice, int startingRule) {
        Set<String> routedList = new HashSet<String>();
        routingResults.clear();
        for (String providerName : providerNames) {
            boolean provExcludeAutoPrice = excludeAutoPrice; // don't modify
            // excludeAutoPrice inside
            // loop

            if (!provExcludeAutoPrice) {
                // Only when the caller has not already forced manual execution.
                provExcludeAutoPrice = mustOrderBeManual(order, providerName);

            }
            OptionProviderRoutingResult provRoutingResult = calculateProviderRoutingFromRules(providerName, order,
                    provExcludeAutoPrice, startingRule);

            if (provRoutingResult != null) {
                routingResults.add(provRoutingResult);
                routedList.add(provRoutingResult.getProviderInterface());

                ProviderPlusRequestId ppi = new ProviderPlusRequestId(providerName, order.getMibevoRequestId());

                // Remembered so a later reroute of this request can resume from this rule.
                lastRuleMap.put(ppi, provRoutingResult.getOrderingPosition());

                ProviderPlusRequestId ppiInt = new ProviderPlusRequestId(provRoutingResult.getProviderInterface(),
                		order.getMibevoRequestId());
                interfaceToProviderMap.put(ppiInt, providerName);

            } else if(order.getMakerEntityType()==MakerEntityType.DEALING_CODE) {
            	// An unmatched dealing code is kept as a maker under its own name, though it has
            	// no routing result.
            	routedList.add(providerName);
            } else {
                // no route found for this provider
                Logger.event(name, "No valid routing for Provider: ", providerName, " for OptionOrder: ",
                        order.getMibevoRequestId());
            }
        }
        // Set before the makers are replaced, from the entity type the order came in with.
        setRoutedMakerEntityType(order);
        order.clearMakers();
        for (String routedMaker : routedList) {
            order.setMaker(routedMaker);
        }
        return routingResults;
    }

    /**
     * The routed maker type keeps DEALING_CODE and PARTICIPANT; any other type is reported as
     * PROVIDER_INTERFACE.
     */
    private void setRoutedMakerEntityType(OptionOrder order) {
        MakerEntityType result = MakerEntityType.PROVIDER_INTERFACE;
        switch (order.getMakerEntityType()) {
        case DEALING_CODE:
            // We will report the maker as the dealingCode, as the provider
            // interface
            // mechanism does not apply
            result = MakerEntityType.DEALING_CODE;
            break;
        case PARTICIPANT:
            result = MakerEntityType.PARTICIPANT;
            break;
        default:
            result = MakerEntityType.PROVIDER_INTERFACE;
            break;
        }
        order.setRoutedMakerEntityType(result);
    }

    /**
     * Precedence: SEF validation off or a DI request gives NOTSEFAPPLICABLE; otherwise an override
     * wins; otherwise a missing venue becomes OFFSEFNONDFA and a present one is kept. A null order
     * is left alone.
     */
    private void handleSEFPreProcessing(OptionOrder incomingOrder) {
        if (incomingOrder != null) {
            if (!doSEFValidation || incomingOrder.isRequestDI()) {
                incomingOrder.setSefVenue(SEFVenue.NOTSEFAPPLICABLE);
            } else if (sefVenueOverride != null) {
                incomingOrder.setSefVenue(sefVenueOverride);
            } else if (incomingOrder.getSefVenue() == null) {
                incomingOrder.setSefVenue(SEFVenue.OFFSEFNONDFA);
            }
        }
    }

    // Database Routing Related Attributes

    private DatabaseDataSource dds = null;
    /**
     * Database settings come only from operator commands and are read by initDB; status shows the
     * password masked.
     */
    private String dbConnectionURL = null;
    private String dbUsername = null;
    private String dbPassword = null;
    private ProviderResolverFactory routingDBResolverFactory;

    private String getDBConnectionURL() {
        return dbConnectionURL;
    }

    private void setDBConnectionURL(String dbConnectionURL) {
        this.dbConnectionURL = dbConnectionURL;
    }

    private String getDBUsername() {
        return dbUsername;
    }

    private void setDBUsername(String dbUsername) {
        this.dbUsername = dbUsername;
    }

    private String getDBPassword() {
        return dbPassword;
    }

    private void setDBPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    /**
     * Connects using URL, username and password joined with semicolons, then loads USI namespaces.
     * On any exception it logs and returns false, leaving dds as it was. It must succeed before
     * createDBRoutingResolverFactory can.
     */
    private boolean initDB() {
        String dbURL = null;
        try {
            dbURL = getDBConnectionURL() + ";" + getDBUsername() + ";" + getDBPassword();
            // the password is left out of the log
            Logger.event(this.name, ": Creating database connection:", getDBConnectionURL() + ";" + getDBUsername());
            dds = new DatabaseDataSource(this.name, dbURL);

            loadUSINamespace(dds);

            return true;
        } catch (Exception ex) {
            Logger.error(this.name, ": initDB(): Unable to initialize database connection to "
                    + getDBConnectionURL() + ";" + getDBUsername(), ex);
            return false;
        }
    }

    /**
     * Namespaces reach the shared USI modifier in postProcessor only when loading succeeds;
     * otherwise its settings are unchanged.
     */
    private void loadUSINamespace(DatabaseDataSource dds) {
        if (USINameSpaceSource.load(dds, this.name)) {
            OptionUSIModifier usiMod = OptionUSIModifier.getInstance();
            usiMod.setSefNamespace(USINameSpaceSource.getSefNamespace());
            usiMod.setNonSefNamespace(USINameSpaceSource.getNonSefNamespace());
        }
    }

    /**
     * Needs both a database source and loaded reference data. On success it replaces the resolver
     * factory and reapplies supportBreakAccount and every stored SEF setting; providers not found
     * in reference data are skipped.
     */
    private boolean createDBRoutingResolverFactory() {
        if (dds == null) {
            Logger.error(this.name, ": Error creating ProviderResolverFactory: Database not initialized");
            return false;
        }

        if (!isReferenceDataCompletelyLoaded()) {
            Logger.error(this.name, ": Error creating ProviderResolverFactory: ReferenceData not initialized");
            return false;
        }

        try {
            Logger.event(this.name, ": Creating new ProviderResolverFactory");
            routingDBResolverFactory = new ProviderResolverFactory(dds);
            routingDBResolverFactory.setSupportBreakAccount(supportBreakAccount);

            for (Map.Entry<String, Boolean> e : providerSupportsSEF.entrySet()) {
                String provider = e.getKey();
                Providers.ProviderObj providerObj = RefDataHelper.lookupProviderByName(provider);
                if (providerObj != null) {
                    long providerId = providerObj.getProviderId();
                    routingDBResolverFactory.setSupportSEF(providerId, e.getValue().booleanValue());
                }
            }
            return true;
        } catch (Exception ex) {
            Logger.error(this.name, ": Error creating ProviderResolverFactory: ", ex);
            return false;
        }
    }

    /**
     * DI requests and manual-only methods are manual; otherwise a missing cutoff code for the
     * first trade's cut, or a truncated price or hedge precision above the provider's pip sizes,
     * makes it manual. Example: precision 5 against pip size 4 is manual, precision 4 is not.
     * Missing pip data leaves it automatic, and onlyAutoProviders overrides every reason.
     */
    private boolean mustOrderBeManual(OptionOrder order, String provider) {
        // DI requests and manual only execution are manual
        boolean isManual = order.isRequestDI() || order.getExecutionMethod().isManualOnly();
        if (!isManual) {
            // If we don't have manual, always have to check if the cut is valid
            OptionTrade trade = OptionOrderUtils.getFirstTrade(order);
            // Only the first trade's cut is checked.
            String cut = trade.getCut();
            if (RefDataFinder.getCutoffCode(provider, cut) == null) {
                Logger.event(name, "cut ", cut, " for provider ", provider, " is not set, isManual=true");
                isManual = true;
            }
        }

        if (!isManual) {
            // Determine how many decimal points the order is going to have
            // after truncation
            int precision = OptionOrderUtils.getTruncatedPrecision(order);
            int hedgePrecision = OptionOrderUtils.getTruncatedHedgePrecision(order);
            // Compare to the provider's pip size and if its too big, set
            // ExecutionMethod as manual
            OptionProviderPipData.OptionProviderPipDataObj pipObj = RefDataFinder.getProviderPipData(provider,
                    order.getCcyPair());
            if (pipObj != null) {
                isManual = precision > pipObj.getPipSize() || hedgePrecision > pipObj.getHedgePipSize();
            }
        }

        if (isManual && onlyAutoProviders.contains(provider)) {
            isManual = false;
        }

        return isManual;
    }

    /**
     * Hands out pool buffers to orderParser when it builds multi-part order messages.
     */
    @Override
    public ByteArray fetchByteArray() {
        return baPool.getByteArray();
    }

    /**
     * Picks the order's time to live in seconds. Example with defaults: an RFI order gets 1200; DI
     * or callout orders get 0, meaning no timeout; others get the customer's timeout if above
     * zero, such as 90, or else 300. An RFI order while the RFI timeout is zero or less goes
     * through the DI, callout and customer rules instead.
     */
    private int getOverallNegotationTimeoutInSeconds(OptionOrder order) {
        int overallTimeout = overallNegotiationTimeoutSeconds;

        if (order.getExecutionMethod() == ExecutionMethod.REQUEST_FOR_INDICATION
                && overallRFINegotiationTimeoutSeconds > 0) {
            overallTimeout = overallRFINegotiationTimeoutSeconds;
        } else if (order.isRequestDI() || TradeSource.CALLOUT == order.getSource()) {
            // No timeout for this order
            overallTimeout = 0;
        } else {
            String customer = order.getClient();
            if (!Strings.isNullOrEmpty(customer)) {
                OptionRFQTimeouts.OptionRFQTimeoutObj rfqTimeout = OptionRFQTimeouts
                        .instance().get(customer);
                if (rfqTimeout != null) {
                    // In seconds
                    int custTimeout = rfqTimeout.getTimeout();
                    if (custTimeout > 0) {
                        overallTimeout = custTimeout;
                    }
                }
            }
        }

        return overallTimeout;
    }

    /**
     * Commands that change validation factory settings also null the validator so the next order
     * builds a fresh one; commands that change the rules table choice reload the rules at once.
     */
    public void addRouterCommands(CommandTree tree) {
        /**
         * This command initializes the database connection.
         *
         */
        tree.addCommand(new Command("initDB") {
            @Override
            public String execute(String[] args) {
                Logger.event(OptionQuoteRouterListener.this.name, ": initDB command");
                // Uses whatever URL, username and password the set commands stored, so those must
                // be issued first.
                boolean isSuccess = initDB();

                return "Database was" + (isSuccess ? "" : " not") + " successfully initialized.";
            }
        });

        /**
         * This command reloads the database routing rules.
         *
         */
        tree.addCommand(new Command("reloadDBRoutingRules") {
            @Override
            public String execute(String[] args) {
                Logger.event(OptionQuoteRouterListener.this.name, ": reloadDBRoutingRules command");
                // Rebuilds the resolver factory; fails if initDB has not succeeded or reference
                // data is not loaded.
                boolean isSuccess = createDBRoutingResolverFactory();
                return "Database Routing rules were" + (isSuccess ? "" : " not") + " successfully reloaded";
            }
        });

        /**
         * This command reloads the reference data provider routing rules.
         *
         */

        tree.addCommand(new Command("reloadRefDataRoutingRules") {
            @Override
            public String execute(String[] args) {
                Logger.event(OptionQuoteRouterListener.this.name, ": reloadRefDataRoutingRules command");
                // Reloads even before the reference data complete message has run post-processing.
                loadRefDataRoutingRules();
                return "RefData Routing rules were successfully reloaded";
            }
        });

        /**
         * This command sets the dababae connection URL. Must be set before
         * calling initDB() to obtain the database based routing table.
         *
         * setDBConnectionURL <url>
         */
        tree.addCommand(new Command("setDBConnectionURL") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setDBConnectionURL <url>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setDBConnectionURL command:", args[0]);
                setDBConnectionURL(args[0]);
                return "DBConnectionURL was set to " + args[0];
            }
        });

        /**
         * This command sets the database conenction username. Must be set
         * before calling initDB() to obtain the database based routing table.
         *
         * setDBUsername <username>
         */
        tree.addCommand(new Command("setDBUsername") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setDBUsername <username>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setDBUsername command:", args[0]);
                setDBUsername(args[0]);
                return "DBUsername was set to " + args[0];
            }
        });

        /**
         * This command sets the database connection password. Must be set
         * before calling initDB() to obtain the database based routing table.
         *
         * setDBPassword <password>
         */
        tree.addCommand(new Command("setDBPassword") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setDBPassword <password>";
                }

                // the password itself is neither logged nor answered
                Logger.event(OptionQuoteRouterListener.this.name, ": setDBPassword command");
                setDBPassword(args[0]);
                return "DBPassword was set";
            }
        });

        /**
         * This command overrides the default behavior for OptionRouter to run
         * the option validator against all option trades received.
         *
         * setValidation <true|false|FAIL>
         */
        tree.addCommand(new Command("setValidation") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setValidation <true|false|never>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setValidation command:", args[0]);

                // FAIL in any case turns validation off and rejects every order; any other value
                // sets doValidation by Boolean.parseBoolean, so only true in any case enables it.
                if (args[0].equalsIgnoreCase("FAIL")) {
                    alwaysFailValidation = true;
                    doValidation = false;
                } else {
                    alwaysFailValidation = false;
                    doValidation = Boolean.parseBoolean(args[0]);
                }

                return "setValidation was set to " + doValidation + " always fail validation set to "
                        + alwaysFailValidation;
            }
        });

        tree.addCommand(new Command("setSupportBreakAccount") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportBreakAccount <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportBreakAccount command: " + args[0]);
                supportBreakAccount = Boolean.parseBoolean(args[0]);

                // Applied at once to an existing factory and kept for the next one.
                if (routingDBResolverFactory != null) {
                    routingDBResolverFactory.setSupportBreakAccount(supportBreakAccount);
                }
                return "supportBreakAccount was set to " + supportBreakAccount;
            }
        });

        tree.addCommand(new Command("setSupportSEF") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 2)) {
                    return "Usage setSupportSEF <provider> <true|false>";
                }

                String provider = args[0];
                Logger.event(OptionQuoteRouterListener.this.name,
                        ": setSupportBreakSEF command: " + provider + " " + args[1]);
                boolean supportSEF = Boolean.parseBoolean(args[1]);
                // The setting is stored by name even when the provider cannot be looked up, and is
                // tried again whenever the factory is recreated.
                providerSupportsSEF.put(provider, supportSEF);

                if (routingDBResolverFactory != null) {
                    Providers.ProviderObj providerObj = RefDataHelper.lookupProviderByName(provider);
                    if (providerObj != null) {
                        long providerId = providerObj.getProviderId();
                        routingDBResolverFactory.setSupportSEF(providerId, supportSEF);
                    } else {
                        return "Unable to look up provider " + provider;
                    }
                }
                return "supportSEF was set to " + supportSEF;
            }
        });

        /**
         * This command overrides the default behavior for OptionRouter to run
         * the SEF specific validations.
         *
         * setSEFValidation <true|false>
         */
        tree.addCommand(new Command("setSEFValidation") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSEFValidation <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSEFValidation command:", args[0]);
                // Takes effect for the next order's pre-processing and provider filtering.
                doSEFValidation = Boolean.parseBoolean(args[0]);

                if (doSEFValidation) {
                    return "SEFValidation has been enabled";
                } else {
                    return "SEFValidation has been disabled";
                }
            }
        });

        /**
         * This command switches routing for all providers to the cash routing
         * rules table.
         *
         * setUseCashRoutingRules <true|false>
         */
        tree.addCommand(new Command("setUseCashRoutingRules") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setUseCashRoutingRules <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setUseCashRoutingRules command:", args[0]);
                useCashRoutingTable = Boolean.parseBoolean(args[0]);

                // Reloads at once so the chosen table's routers exist before the next order.
                loadRefDataRoutingRules();

                if (useCashRoutingTable) {
                    return "Cash Routing Rules Table has been enabled";
                } else {
                    return "Cash Routing Rules Table  has been disabled";
                }
            }
        });

        /**
         * This command overrides the default behavior for OptionRouter and will
         * use cash routing rules for a given provider.
         *
         * setCashRoutingRulesProvider <provider> <true|false>
         */
        tree.addCommand(new Command("setCashRoutingRulesProvider") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 2)) {
                    return "Usage setCashRoutingRulesProvider <provider> <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setCashRoutingRulesProvider command:", args[0],
                        args[1]);
                boolean useCashRoutingTableForProvider = Boolean.parseBoolean(args[1]);

                if (useCashRoutingTableForProvider) {
                    // While the set is non-empty, loadRefDataRoutingRules also builds cash
                    // routers.
                    cashRoutingProviders.add(args[0]);
                } else {
                    cashRoutingProviders.remove(args[0]);
                }

                loadRefDataRoutingRules();

                if (useCashRoutingTableForProvider) {
                    return "Cash Routing Rules Table has been enabled for provider " + args[0];
                } else {
                    return "Cash Routing Rules Table  has been disabled for provider " + args[0];
                }
            }
        });

        /**
         * This command enables or disables hedge pricing of incoming
         * OptionOrders before routing.
         *
         * setDoHedgePricing <true|false>
         */
        tree.addCommand(new Command("setDoHedgePricing") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setDoHedgePricing <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setDoHedgePricing command: " + args[0]);
                doHedgePricing = Boolean.parseBoolean(args[0]);
                return "doHedgePricing was set to " + doHedgePricing;
            }
        });

        /**
         * Sets the SEF venue to overwrite any value presented in an incoming
         * OptionOrder. Setting to null will disable the overwriting of the
         * venue.
         *
         * setSEFVenueOverride <null|SEFVenue name>
         */
        tree.addCommand(new Command("setSEFVenueOverride") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    StringBuilder usage = new StringBuilder("Usage setSEFVenueOverride <null");
                    for (SEFVenue venue : SEFVenue.values()) {
                        usage.append('|').append(venue.name());
                    }
                    usage.append('>');

                    return usage.toString();
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSEFVenueOverride command: " + args[0]);
                if ("null".equalsIgnoreCase(args[0])) {
                    sefVenueOverride = null;
                    return "SEFVenueOverride was disabled";
                }
                try {
                    sefVenueOverride = SEFVenue.valueOf(args[0]);
                } catch (IllegalArgumentException e) {
                    Logger.error(new Object[] { "setSEFVenueOverride failed due to invalid value ", e });
                    return "SEFVenueOverride failed due to invalid value " + e;
                }
                return "SEFVenueOverride was enabled and set to " + sefVenueOverride;
            }
        });

        tree.addCommand(new Command("setPricePctCcyForCust") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 2)) {
                    return "Usage setPricePctCcyForCust <customer> <value>";
                }

                String custName = args[0];
                String ccy = args[1];
                // Changes the preprocessor's percent currency for this customer; applies from the
                // next order.
                priceTypeMod.setPrecentCcyForCustomer(custName, ccy);
                return "Customer " + custName + " will use default format as % " + ccy;
            }

        });

        tree.addCommand(new Command("clearPricePctCcyForCust") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage clearPricePctCcyForCust <customer>";
                }

                String custName = args[0];
                priceTypeMod.clearPrecentCcyForCustomer(custName);
                return "Customer " + custName + " cleared.";
            }

        });

        tree.addCommand(new Command("setCheckMidMkt") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage: setCheckMidMkt <true|false>";
                }

                checkMidMkt = Boolean.parseBoolean(args[0]);

                return "checkMidMkt set to " + checkMidMkt;
            }
        });

        tree.addCommand(new Command("setSupportDeltaTrading") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportDeltaTrading <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportDeltaTrading command: " + args[0]);
                supportDeltaTrading = Boolean.parseBoolean(args[0]);

                if (orderValidationFactory != null) {
                    orderValidationFactory.setSupportDeltaTrading(supportDeltaTrading);
                    // Dropping the validator makes the next order obtain one built with the new
                    // setting.
                    validator = null;
                }

                return "supportDeltaTrading was set to " + supportDeltaTrading;
            }
        });

        tree.addCommand(new Command("setSupportLimitChecking") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportLimitChecking <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportLimitChecking command: " + args[0]);
                supportLimitChecking = Boolean.parseBoolean(args[0]);

                if (orderValidationFactory != null) {
                    orderValidationFactory.setSupportLimitChecking(supportLimitChecking);
                    validator = null;
                }

                return "supportLimitChecking was set to " + supportLimitChecking;
            }
        });
        tree.addCommand(new Command("setSupportExoticsSEF") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportExoticsSEF <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportExoticsSEF command: " + args[0]);
                supportExoticsSEF = Boolean.parseBoolean(args[0]);

                if (orderValidationFactory != null) {
                    orderValidationFactory.setSupportExoticsSEF(supportExoticsSEF);
                    validator = null;
                }

                return "supportExoticsSEF was set to " + supportExoticsSEF;
            }
        });
        tree.addCommand(new Command("setSupportPreciousMetalsSEF") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportPreciousMetalsSEF <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportPreciousMetalsSEF command: " + args[0]);
                supportPreciousMetalsSEF = Boolean.parseBoolean(args[0]);

                if (orderValidationFactory != null) {
                    orderValidationFactory.setSupportPreciousMetalsSEF(supportPreciousMetalsSEF);
                    validator = null;
                }

                return "supportPreciousMetalsSEF was set to " + supportPreciousMetalsSEF;
            }
        });
        tree.addCommand(new Command("setSupportDeltaTradingSEF") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportDeltaTradingSEF <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportDeltaTradingSEF command: " + args[0]);
                supportDeltaTradingSEF = Boolean.parseBoolean(args[0]);

                if (orderValidationFactory != null) {
                    orderValidationFactory.setSupportDeltaTradingSEF(supportDeltaTradingSEF);
                    validator = null;
                }

                return "supportDeltaTradingSEF was set to " + supportDeltaTradingSEF;
            }
        });
        tree.addCommand(new Command("setMinVersionWithCorrectBestPriceLogic") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setMinVersionWithCorrectBestPriceLogic <versuib>";
                }

                Logger.event(OptionQuoteRouterListener.this.name,
                        ": setMinVersionWithCorrectBestPriceLogic command: " + args[0]);
                // As with the support flags, the version goes to the validation factory and the
                // validator is rebuilt on the next order.
                orderValidationFactory.setMinVersionWithCorrectBestPriceLogic(args[0]);

                validator = null;

                return "setMinVersionWithCorrectBestPriceLogic was set to "
                        + orderValidationFactory.getMinVersionWithCorrectBestPriceLogic();
            }
        });
        tree.addCommand(new Command("setSupportBilateralTrading") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage setSupportBilateralTrading <true|false>";
                }

                Logger.event(OptionQuoteRouterListener.this.name, ": setSupportBilateralTrading command: " + args[0]);
                supportBilateralTrading = Boolean.parseBoolean(args[0]);

                if (orderValidationFactory != null) {
                    orderValidationFactory.setSupportBilateralTrading(supportBilateralTrading);
                    validator = null;
                }

                return "supportBilateralTrading was set to " + supportBilateralTrading;
            }
        });
        /**
         * This command prints the router status.
         */
        tree.addCommand(new Command("status") {
            @Override
            public String execute(String[] args) {
                Logger.event(OptionQuoteRouterListener.this.name, ":status command");

                // The shared buffer is emptied so only this report is returned.
                sb.setLength(0);

                status(sb);

                return sb.toString();
            }
        });

        /**
         * This command updates the overall negotiation timeout for OptionOrder
         * trades
         *
         */
        tree.addCommand(new Command("setOverallNegotiationTimeoutInSeconds") {
            @Override
            public String execute(String[] args) {
                if (args != null && args.length == 1) {
                    try {
                        // A value that is not an integer is reported and leaves the old timeout in
                        // place.
                        overallNegotiationTimeoutSeconds = Integer.parseInt(args[0]);
                    } catch (NumberFormatException e) {

                        return "Error parsing long OverallNegotiationTimeout: \"" + args[0] + "\"";
                    }
                    Logger.event(getName(), "OverallNegotiationTimeout set to", overallNegotiationTimeoutSeconds,
                            "seconds");
                } else {
                    return "usage: setOverallNegotiationTimeoutInSeconds <seconds>";
                }

                return "OverallNegotiation Timeout set to " + overallNegotiationTimeoutSeconds + " seconds";
            }
        });

        /**
         * This command updates the overall RFI negotiation timeout for
         * OptionOrder trades
         *
         */
        tree.addCommand(new Command("setOverallRFINegotiationTimeoutInSeconds") {
            @Override
            public String execute(String[] args) {
                if (args != null && args.length == 1) {
                    try {
                        // A value of zero or less makes RFI orders use the other timeout rules.
                        overallRFINegotiationTimeoutSeconds = Integer.parseInt(args[0]);
                    } catch (NumberFormatException e) {

                        return "Error parsing long OverallRFINegotiationTimeout: \"" + args[0] + "\"";
                    }
                    Logger.event(getName(), "OverallRFINegotiationTimeout set to",
                            overallRFINegotiationTimeoutSeconds, "seconds");
                } else {
                    return "usage: setOverallRFINegotiationTimeoutInSeconds <seconds>";
                }

                return "OverallRFINegotiation Timeout set to " + overallRFINegotiationTimeoutSeconds + " seconds";
            }
        });
        tree.addCommand(new Command("setAutoOnlyProvider") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage: setAutoOnlyProvider <name>";
                }
                String prov = args[0];
                // Makes mustOrderBeManual treat this provider as automatic for every order.
                onlyAutoProviders.add(prov);
                return "All requests for " + prov + " will be auto priced. ";
            }
        });
        tree.addCommand(new Command("removeAutoOnlyProvider") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage: removeAutoOnlyProvider <name>";
                }
                String prov = args[0];
                onlyAutoProviders.remove(prov);
                return prov + " will be removed from only auto priced list. ";
            }
        });
        tree.addCommand(new Command("setMinVersionForOptionMultiLeg") {
            @Override
            public String execute(String[] args) {
                if (args != null && args.length == 1) {
                    Logger.event(getName() + ": setMinVersionForOptionMultiLeg command: " + args[0]);
                    // Sets a static value, so every user of VersionStrings in this process sees
                    // it.
                    VersionStrings.FIRST_OPTION_MULTILEG_SUPPORT = args[0];
                } else {
                    return "Usage: setMinVersionForOptionMultiLeg <version>";
                }
                return "minVersionForOptionMultiLeg set to " + VersionStrings.FIRST_OPTION_MULTILEG_SUPPORT;
            }
        });
        tree.addCommand(new Command("removeBilateralBlock") {
            @Override
            public String execute(String[] args) {
                if (!Command.validArgs(args, 1)) {
                    return "Usage: removeBilateralBlock <id>";
                }
                long id = -1;
                try {
                    id = Long.parseLong(args[0]);

                } catch (NumberFormatException e) {
                    return "Usage: removeBilateralBlock <id>";
                }

                // Removes the cached bilateral order with this id; a non-numeric id gets the usage
                // text.
                BilateralOptionOrderCache.getInstance().removeElement(id);
                return Long.toString(id) + " was removed from bilateral cache.";
            }
        });

    }

    /**
     * The post-processing flag is cleared so the next reference data complete message reloads the
     * rules; option rule routers and PTA processor state are dropped before the base class handles
     * the session start.
     */
    @Override
    public void onCoreStartOfSession(String session) {
        isRefDataPostProcessingComplete = false;
        optionProviderRouterMap.clear();
        pta4CarMessageProcessor.clear();
        super.onCoreStartOfSession(session);
    }

    // used as a hash map key
    private static class ProviderPlusRequestId {
        /**
         * Key for lastRuleMap and interfaceToProviderMap; the string is a provider name in one and
         * an interface name in the other. Equality and hash both cover the string and the request
         * id.
         */
        private String provider;
        private long requestId;

        public ProviderPlusRequestId(String provider, long requestId) {
            this.provider = provider;
            this.requestId = requestId;
        }

        public String getProvider() {
            return provider;
        }

        public long getRequestId() {
            return requestId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ProviderPlusRequestId)) {
                return false;
            }
            ProviderPlusRequestId other = (ProviderPlusRequestId) o;
            return requestId == other.requestId && Objects.equals(provider, other.provider);
        }

        @Override
        public int hashCode() {
            return Objects.hash(provider, requestId);
        }
    }

    // this requires awareness of order of messages,
    // returns null if not ready for process
    private MessageParser getMultiParser(MessageParser parser, int startPos) {
        // A start message opens a Transaction; each later part with a known id is copied into a
        // pool buffer; the end message removes the transaction, re-points the parser at the
        // collected parts and returns it; a cancel drains the parts back to the pool. Every other
        // outcome returns null, so onMessage stops.
        int transId = parser.getTransactionId();
        // A negative transaction id means the message cannot be collected, and it is dropped.
        if (transId < 0) {
            return null;
        }
        ByteArray ba = null;
        short msgType = parser.getMsgType();
        switch (msgType) {
        case OptionOrderParser.TRANSACTION_START:
            // A duplicate start keeps the existing transaction and its parts.
            if (transactions.get(transId) != null) {
                Logger.error("getName().getMultiParser(): Two TRX_START messages for id: " + transId
                        + " this is an error");
                return null;
            } else {
                Transaction t = new Transaction();
                transactions.put(transId, t);
                return null;
            }

        case OptionOrderParser.TRANSACTION_END:
            Transaction t = transactions.remove(transId);
            if (t == null) {
                Logger.error("getName().getMultiParser(): TRX_END received for unknown TRX_ID, ignored: " + transId);
                return null;
            } else {
                // The parser now reads the collected list; the finally block in onMessage returns
                // those buffers to the pool afterwards.
                parser.setBuffer(t.getMsgs());
                return parser;
            }

        // The 29699 case discards an open transaction, returning every copied buffer to the pool.
        case 29699:
            t = transactions.remove(transId);
            if (t == null) {
                Logger.error("getName().getMultiParser(): TRX_CANCEL received for unknown TRX_ID, ignored: "
                        + transId);
                return null;
            } else {
                while ((ba = t.removeFirst()) != null) {
                    baPool.returnByteArray(ba);
                }
            }
            break;

        default:
            // A part whose id was never opened by a start message is logged and dropped.
            if (!transactions.containsKey(transId)) {
                Logger.error("getName().getMultiParser(): TRX_ID with unknown value, message not transacted for TransId: "
                        + transId);
                Logger.error("getName().getMultiParser(): Message: " + parser.toString());
                return null;
            } else {
                // Rewinds to the message start so the copy includes the header; the length copied
                // is limit minus position, placed from index 0 of the pool buffer.
                parser.setPosition(startPos);
                ByteArray msg = parser.getBuffer();
                ByteArray bamsg = baPool.getByteArray();
                System.arraycopy(msg.array(), msg.position(), bamsg.array(), 0, msg.limit() - msg.position());
                bamsg.position(0);
                bamsg.limit(msg.limit() - msg.position());
                // Reads the type at offset 2 and writes it back with the top bit cleared, for
                // example 0x9234 becomes 0x1234.
                bamsg.position(2);
                short messageType = bamsg.getShort();
                bamsg.position(2);
                bamsg.putShort((short) (messageType & 0x7FFF));
                bamsg.position(0);

                t = transactions.get(transId);
                // Parts are appended in arrival order.
                t.addMsg(bamsg);
                return null;
            }
        }
        return null;
    }

    /**
     * Holds the copied parts of one open transaction in arrival order; the end message hands the
     * list to the parser and a cancel drains it.
     */
    private static class Transaction {
        LinkedList<ByteArray> arrays = new LinkedList<ByteArray>();

        public void addMsg(ByteArray ba) {
            arrays.addLast(ba);
        }

        public LinkedList<ByteArray> getMsgs() {
            return arrays;
        }

        /**
         * Returns null when empty instead of letting LinkedList.removeFirst throw
         * NoSuchElementException, which ends the drain loop in getMultiParser.
         */
        public ByteArray removeFirst() {
            if (arrays.size() < 1) {
                return null;
            } else {
                return arrays.removeFirst();
            }
        }

    }
}
