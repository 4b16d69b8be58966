/*
 * Receives binary messages through onMessage, parses option orders out of them, and routes each
 * order by message type to a handler. The handlers adjust the order with modifier chains, validate
 * it, and then either republish it or send a nack. Orders carried on four message types are
 * recorded in a map keyed by client order id and participant A. Later amend and cancel requests
 * that arrive without a persistent order id can then pick up the recorded persistent id, root id
 * and version. One builder, one parser and one error buffer are reused for every message, so each
 * message's handling overwrites the state left by the previous one.
 */
package com.mibevo.core.applications.options.STP;

import com.mibevo.core.applications.BaseCoreApp;
import com.mibevo.core.applications.options.database.pojo.OptionOrderVersion;
import com.mibevo.core.messages.MessageBuilder;
import com.mibevo.core.messages.MessageListener;
import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.multiplexor.Multiplexor;
import com.mibevo.core.ops.CommandTree;
import com.mibevo.core.options.CurrencyDataProvider;
import com.mibevo.core.options.CurrencyPairService;
import com.mibevo.core.options.CurrencyService;
import com.mibevo.core.options.DefaultCurrencyService;
import com.mibevo.core.options.OptionCounterAmountModifier;
import com.mibevo.core.options.OptionDefaultAccountModifier;
import com.mibevo.core.options.OptionDefaultExpDelDateModifier;
import com.mibevo.core.options.OptionExternalTradeOrderModifier;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.OptionParticipantAModifier;
import com.mibevo.core.options.OptionPriceAndPremiumModifier;
import com.mibevo.core.options.RefDataCurrencyDataProvider;
import com.mibevo.core.options.RefDataCurrencyPairService;
import com.mibevo.core.options.messaging.ByteArraySupplier;
import com.mibevo.core.options.messaging.GenericAckNack;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.options.messaging.OptionOrderVersionParser;
import com.mibevo.core.options.messaging.OptionsAckParser;
import com.mibevo.core.options.rfqPreprocessor.OptionAllocationLevelSefFieldsModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionInvertedStrikeOrPairModifier;
import com.mibevo.core.options.rfqPreprocessor.OptionOrderModifierList;
import com.mibevo.core.options.rfqPreprocessor.OptionValidCutModifier;
import com.mibevo.core.options.validation.OptionOrderValidator;
import com.mibevo.core.options.validation.OrderValidationFactory;
import com.mibevo.core.options.validation.ValidationType;
import com.mibevo.core.referencedata.Accounts;
import com.mibevo.core.referencedata.OptionExpiryCuts;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.UsersAccounts;
import com.mibevo.core.util.ByteArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * As a ByteArraySupplier, the processor passes itself to orderParser.buildOptionOrderMessages,
 * which can then draw pooled buffers through fetchByteArray.
 */
public class OptionsSTPProcessor extends BaseCoreApp implements MessageListener, ByteArraySupplier{

    /**
     * Shared by every outgoing message; each send first points it at a fresh pooled buffer and
     * then sets the message type.
     */
    private MessageBuilder builder = null;
    /**
     * Repointed at each incoming buffer in onMessage; its message type selects the switch branch.
     */
    private MessageParser parser = new MessageParser();

    private OptionOrderParser orderParser;

    protected CurrencyPairService pairSvc;

    /**
     * Client create requests use the IMPORT validator, while external trades and amends use the
     * COMPLETED_DEAL validator in externalValidator.
     */
    private OptionOrderValidator omsValidator = null;
    private OptionOrderValidator externalValidator = null;

    /**
     * The modifier lists start empty and are filled on the first call to their process method,
     * where size() == 0 serves as the first-use marker.
     */
    private OptionOrderModifierList omsCreatePostProcessor = new OptionOrderModifierList();
    private OptionOrderModifierList omsCreatePreProcessor = new OptionOrderModifierList();

    private OptionOrderModifierList externalCreatePreProcessor = new OptionOrderModifierList();

    /**
     * Only the create, external trade and amend handlers clear this buffer; validators write
     * failure text into it, and that text becomes the nack message.
     */
    private StringBuilder errorMsg = new StringBuilder();

    /**
     * A put with an existing client id and participant pair replaces the earlier entry, so the
     * most recently seen version is kept; nothing here removes entries.
     */
    private Map<ExternalIdIdentifier, OptionOrderVersion> externalIdMap = new HashMap<ExternalIdIdentifier, OptionOrderVersion>();
    /**
     * Reusable lookup key that is passed only to externalIdMap.get and never stored, so mutating
     * it between lookups leaves the map's own keys untouched.
     */
    private ExternalIdIdentifier extIdKey = null;

    /**
     * pairSvc is assigned before the validation factory is built because the factory receives it,
     * and the inverted strike and external trade modifiers use it later.
     */
    public OptionsSTPProcessor(final Multiplexor mux, CommandTree cmds, String name){
        super(mux, cmds, name);
        super.setMessageListener(this);
        builder = new MessageBuilder(name);
        orderParser = new OptionOrderParser(name);

        addSTPCommands(cmds, name);

        CurrencyDataProvider ccyData = RefDataCurrencyDataProvider.getInstance();
        CurrencyService ccySvc = new DefaultCurrencyService(ccyData);
        pairSvc = RefDataCurrencyPairService.getInstance();

        OrderValidationFactory ovf = new OrderValidationFactory(ccySvc, pairSvc, name);
        omsValidator = ovf.getValidator(ValidationType.IMPORT);
        externalValidator = ovf.getValidator(ValidationType.COMPLETED_DEAL);
        UsersAccounts.instance().setIgnore(false); //We want valid accounts etc
        Accounts.instance().setIgnore(false);
        Participants.instance().setIgnore(false);
        OptionExpiryCuts.instance().setIgnore(false);

    }

    private void addSTPCommands(CommandTree cmds, String name){
    }

    @Override
    public void onMessage(ByteArray msg) {

        parser.setBuffer(msg);
        // Orders on the first four types are recorded for id mapping whether or not the processor
        // is caught up; the request types are acted on only once isCaughtUp() is true.
        switch (parser.getMsgType()){
        //Hard code the message types for now
        case 20503:
        case 20556:
        case 20565:
        case 20659:{
            OptionOrder persOrder = orderParser.parseOptionOrderMessage(parser);

            // The key is built from the client order id, so orders without one are not recorded; a
            // null participant A is still accepted and hashes as 0.
            if (persOrder != null && persOrder.getClientOrderId() != null){
                ExternalIdIdentifier extId = new ExternalIdIdentifier(persOrder.getClientOrderId(), persOrder.getParticipantA());
                OptionOrderVersion over = new OptionOrderVersion(persOrder);
                externalIdMap.put(extId, over);
            }
            break;

        }
        case 20610:{ //Client Order Create Request
            // A request that arrives before the processor is caught up is neither parsed nor
            // answered.
            if(isCaughtUp() ){
                OptionOrder order = orderParser.parseOptionOrderMessage(parser);
                if(order != null){
                    processCreateRequestMessage(order);
                }
            }
            break;
        }
        case 20685: {//Create Request for External Trade
            if(isCaughtUp() ){
                OptionOrder exOrder = orderParser.parseOptionOrderMessage(parser);
                if(exOrder != null){
                    processCreateExternalTradeMessage(exOrder);
                }
            }
            break;
        }
        case 20690:{ //Amend Order Request from Terminal
            if(isCaughtUp() ){
                OptionOrder amOrder = orderParser.parseOptionOrderMessage(parser);
                if(amOrder != null){
                    processCreateAmendOrderMessage(amOrder);
                }
            }
            break;
        }
        case 20692:{ //Cancel Order Request from terminal
            if(isCaughtUp() ){
                OptionOrder canOrder = orderParser.parseOptionOrderMessage(parser);
                if(canOrder != null){
                    processCreateCancelOrderMessage(canOrder);
                }
            }
            break;

        }
        default:{
            //We don't listen for this message.!!
            break;
        }
        }


    }
    //RFQ Request
    private void processCreateRequestMessage(OptionOrder order){
        // Clearing stops failure text from an earlier message from leaking into this order's nack.
        errorMsg.setLength(0);

        // Pre-processing runs before validation so the validator sees the modified order;
        // post-processing runs only on orders that pass.
        preProcessOrder(order);
        boolean isValid = omsValidator.isValidOrder(order, errorMsg);
        if (isValid){
            postProcessOrder(order);
            publishOrder(order, (short) 20510);
        }else{
            //Create Nack!!
            publishNackMessage(order,errorMsg, (short) 20612);
        }
    }

    private void processCreateExternalTradeMessage(OptionOrder order){
        errorMsg.setLength(0);
        // External trades run through the eight-modifier external chain and the COMPLETED_DEAL
        // validator, with no post-processing; a valid trade goes out as 20552 and a rejected one
        // as a 20688 nack.
        preProcessExternalOrder(order);
        boolean isValid = externalValidator.isValidOrder(order, errorMsg);
        if (isValid){
              publishOrder(order, (short) 20552);
        }else{
            //Create nack
            publishNackMessage(order, errorMsg, (short) 20688);

        }
    }

    private void processCreateAmendOrderMessage(OptionOrder order){
        errorMsg.setLength(0);
        preProcessExternalOrder(order);
        // The sender sub id is set from the user, because publishOrder hands getSenderSubId() to
        // the message builder.
        order.setSenderSubId(order.getUser());
        boolean isValid = externalValidator.isValidOrder(order, errorMsg);
        if (isValid){
            // The external id is linked to the persistent order only after validation passes, so
            // the published 20599 message carries the recorded persistent id, root id and version.
            mapExternalIdToPersistent(order);
            publishOrder(order, (short) 20599);
        }else{
            //Create nack
            publishNackMessage(order, errorMsg, (short) 20691);

        }
    }

    //Passes the cancel request on as an order version message, without validation
    private void processCreateCancelOrderMessage(OptionOrder order){
        // Cancels get the external modifiers and id mapping but no validation, and are sent as a
        // single 20569 order version message built on a freshly fetched buffer.
        preProcessExternalOrder(order);
        mapExternalIdToPersistent(order);
        order.setSenderSubId(order.getUser());
        OptionOrderVersion ver = new OptionOrderVersion(order);
        builder.setBuffer(fetchByteArray());
        builder.clear((short) 20569);
        OptionOrderVersionParser.buildOptionOrderVersionMessage(builder, ver);

        // The builder must be finished and flipped before its buffer is sent.
        builder.finishAndFlip();
        sendMessage(builder.getBuffer());

    }


    /**
     * With dests left null, the order parser may produce several messages for one order, and each
     * is sent in array order.
     */
    private void publishOrder(OptionOrder order, short msgType){
        Set<String> dests = null;

        ByteArray[] messages = orderParser.buildOptionOrderMessages(builder, msgType, dests
                , order, this, order.getSenderSubId());

        for (ByteArray message: messages){
            sendMessage(message);
        }

    }

    private void publishNackMessage(OptionOrder order, StringBuilder errorMsg, short msgType){
        // The nack carries the client order id, the off-core id and the accumulated error text.
        GenericAckNack nack = GenericAckNack.createNack(order.getClientOrderId(), order.getOffCoreId(), errorMsg.toString());
        builder.setBuffer(baPool.getByteArray());
        builder.reset(msgType);

        OptionsAckParser.buildAckMessage(builder, nack);
        builder.finishAndFlip();

        sendMessage(builder.getBuffer());
    }

    private void postProcessOrder(OptionOrder order){
        // The first call adds a single modifier, and every later call reuses the same list.
        if (omsCreatePostProcessor.size() == 0){
            //Add modifiers on first pass only
            omsCreatePostProcessor.addModifier(new OptionDefaultExpDelDateModifier());
        }

        omsCreatePostProcessor.apply(order);
    }

    private void preProcessOrder(OptionOrder order){
        if (omsCreatePreProcessor.size() == 0){
            //Add modifiers on first pass only
            omsCreatePreProcessor.addModifier(new OptionDefaultAccountModifier());
            omsCreatePreProcessor.addModifier(new OptionInvertedStrikeOrPairModifier(pairSvc));
        }

        omsCreatePreProcessor.apply(order);
    }

    private void preProcessExternalOrder(OptionOrder order){
        // After the first call the chain holds eight modifiers, added in a fixed order, and every
        // external, amend and cancel order passes through this same list.
        if (externalCreatePreProcessor.size() == 0){
            //Add modifiers on first pass only
            boolean leaveLEIIfSet = true;
            externalCreatePreProcessor.addModifier(new OptionDefaultAccountModifier());
            externalCreatePreProcessor.addModifier(new OptionCounterAmountModifier());
            externalCreatePreProcessor.addModifier(new OptionExternalTradeOrderModifier(pairSvc));
            externalCreatePreProcessor.addModifier(new OptionValidCutModifier());
            externalCreatePreProcessor.addModifier(new OptionInvertedStrikeOrPairModifier(pairSvc));
            externalCreatePreProcessor.addModifier(new OptionPriceAndPremiumModifier());
            externalCreatePreProcessor.addModifier(new OptionAllocationLevelSefFieldsModifier(leaveLEIIfSet));
            externalCreatePreProcessor.addModifier(new OptionParticipantAModifier());
        }

        externalCreatePreProcessor.apply(order);
    }
    private void mapExternalIdToPersistent(OptionOrder order){
        // Only orders whose persistent id is 0 are looked up. For example, an amend with client id
        // A1, participant P and persistent id 0 takes the persistent id, root id and version
        // recorded for (A1, P). If no entry matches, the order is left unchanged.
        if (order.getPersistentOrderId() == 0){
            if (extIdKey == null){
                extIdKey = new ExternalIdIdentifier(order.getClientOrderId(), order.getParticipantA());
            }else{
                extIdKey.setEntity(order.getParticipantA());
                extIdKey.setExternalId(order.getClientOrderId());
            }

            OptionOrderVersion oVer = externalIdMap.get(extIdKey);
            if (oVer != null){
                order.setPersistentOrderId(oVer.getPersistentOrderId());
                order.setRootOrderId(oVer.getRootOrderId());
                order.setVersion(oVer.getVersion());
            }
        }
    }

    @Override
    public void onStartOfSession(String session) {
    }

    @Override
    public void onEndOfSession(String session) {
    }

    @Override
    public void onConnect() {

    }

    @Override
    public void onDisconnect() {

    }

    @Override
    public void onRecovered() {
        processRecoveryMessages();
    }

    private void processRecoveryMessages(){
    }
    @Override
    public void onTimeout() {

    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Supplies pooled buffers both to the cancel path and to the order parser when it builds
     * outgoing messages.
     */
    @Override
    public ByteArray fetchByteArray() {
        return baPool.getByteArray();
    }

    /**
     * Mutable map key made of the external id and the entity, compared by value; because it is an
     * inner class, the owning processor also takes part in equality.
     */
    private class ExternalIdIdentifier{
        private String externalId;
        private String entity;

        public ExternalIdIdentifier(String externalId, String entity) {
            super();
            this.externalId = externalId;
            this.entity = entity;
        }

        public String getExternalId() {
            return externalId;
        }
        public void setExternalId(String externalId) {
            this.externalId = externalId;
        }
        public String getEntity() {
            return entity;
        }

        public void setEntity(String entity) {
            this.entity = entity;
        }


        /**
         * Combines the outer processor, entity and external id with multiplier 31, matching the
         * fields compared in equals, so two keys holding (A1, P) in the same processor hash alike;
         * null fields contribute 0.
         */
        @Override
        public int hashCode(){
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result
                    + ((entity == null) ? 0 : entity.hashCode());
            result = prime * result
                    + ((externalId == null) ? 0 : externalId.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj){
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ExternalIdIdentifier other = (ExternalIdIdentifier) obj;

            // Keys created by different processor instances never compare equal, even when both of
            // their fields match.
            if (! getOuterType().equals(other.getOuterType()))
                return false;

            if (entity == null) {
                if (other.entity != null)
                    return false;
            } else if (!entity.equals(other.entity))
                return false;
            if (externalId == null) {
                if (other.externalId != null)
                    return false;
            } else if (!externalId.equals(other.externalId))
                return false;
            return true;
        }

        private OptionsSTPProcessor getOuterType() {
            return OptionsSTPProcessor.this;
        }


    }

}
