/*
 * Shared base for option spy plugins that track the progress of an option order, keyed by
 * mibevoRequestId, together with the progress of each maker the order went to. Building an
 * OptionOrderStateDetails from an OptionOrder resolves each maker name to a participant through
 * ParticipantResolver's reference-data lookups and keeps one OptionOrderMakerStateDetails for each
 * maker that resolved. Later maker updates find their entry by participant name. Setters raise a
 * dbUpdateRequired flag only when a value really changes, so isDbUpdateRequired shows which order
 * and maker records differ from their initial or last-set state.
 */
package com.mibevo.core.applications.edgespy.plugins;

import com.mibevo.core.applications.edgespy.SpyPlugin;
import com.mibevo.core.applications.options.quoterouter.OptionProviderRoutingResult;
import com.mibevo.core.applications.options.quoterouter.OptionRoutingResult;
import com.mibevo.core.busutils.MakerEntityType;
import com.mibevo.core.logging.Logger;
import com.mibevo.core.options.OptionOrder;
import com.mibevo.core.options.messaging.OptionOrderParser;
import com.mibevo.core.options.negotiation.RefDataHelper;
import com.mibevo.core.referencedata.DealingCodes;
import com.mibevo.core.referencedata.OptionProviderInterfaces;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.Providers;
import com.mibevo.core.util.LongMap;
import com.mibevo.core.util.Objects;

/**
 * Subclasses supply message handling and table writes; this class holds the state objects and
 * lookups they share.
 */
public abstract class BaseOptionSpyPlugin extends SpyPlugin {

    /**
     * Prefix for every log line in this class, and the name given to the order parser.
     */
    protected final String NAME = "OptionSpy";

    // Fields for tracking state of messages
    protected OptionOrderParser orderParser = new OptionOrderParser(NAME);

    // order state
    final protected LongMap<OptionOrderStateDetails> stateDetails = new LongMap<>();

    /**
     * Shared by every OptionOrderStateDetails to turn maker names into participant names.
     */
    protected final ParticipantResolver participantResolver = new ParticipantResolver();

    // temporary objects used for processing
    protected OptionRoutingResult tempRoutingResult = new OptionRoutingResult();

    /**
     * Switches on the four reference data sets that match the four kinds of lookup
     * ParticipantResolver performs: providers, participants, provider interfaces and dealing
     * codes.
     */
    @Override
    protected void setRequiredReferenceData() {
        Providers.instance().setIgnore(false);
        Participants.instance().setIgnore(false);
        OptionProviderInterfaces.instance().setIgnore(false);
        DealingCodes.instance().setIgnore(false);
    }

    /**
     * Returns null, after a debug log, when stateDetails holds nothing for the id, so callers must
     * check for null.
     */
    protected OptionOrderStateDetails getExistingOrderState(long mibevoRequestId) {
        OptionOrderStateDetails orderState = stateDetails.get(mibevoRequestId);
        if (orderState == null) {
            Logger.debug(NAME, ": No order state available for mibevoRequestId:", Long.valueOf(mibevoRequestId));
        }
        return orderState;
    }

    // routing result access methods

    protected String buildRoutingRuleString(OptionProviderRoutingResult provRouting) {
        // Yields "DEF" for a default routing result, otherwise the ordering position as text; for
        // example, position 2 gives "2".
        sb.setLength(0);
        if (provRouting.isDefault()) {
            sb.append("DEF");
        } else {
            sb.append(provRouting.getOrderingPosition());
        }
        return sb.toString();
    }

    // order state classes

    class OptionOrderStateDetails {

        /**
         * Fixed at construction; it identifies the order in every debug log raised by maker
         * lookups.
         */
        private final long mibevoRequestId;
        /**
         * A new order starts IN_PROGRESS, with no executing maker and NOT_APPLICABLE acceptance.
         */
        private State state = State.IN_PROGRESS;
        private String executingMaker;
        private MakerTradeAcceptance makerTradeAcceptance = MakerTradeAcceptance.NOT_APPLICABLE;
        /**
         * Sized to the maker count, but only makers whose participant resolves get a slot, filled
         * from the front. For example, three makers with one unresolved leave the last slot null,
         * so every scan must skip nulls.
         */
        private final OptionOrderMakerStateDetails[] makerDetails;
        /**
         * Raised on construction and by any setter that really changes a value.
         */
        private boolean dbUpdateRequired = false;

        public OptionOrderStateDetails(OptionOrder order) {
            mibevoRequestId = order.getMibevoRequestId();
            makerDetails = new OptionOrderMakerStateDetails[order.getMakers().size()];
            // populate maker details collection
            int index = 0;
            for (String maker : order.getMakers()) {
                // A null result, meaning the name could not be resolved or the type was null,
                // leaves this maker out of the array altogether.
                String participant = participantResolver.resolveParticipant(order.getMakerEntityType(), maker);
                if (participant != null) {
                    // fill in the provider interface if the entity is a provider interface, or the participant provider API
                    // for a participant level dealing code
                    String providerAPI = null;
                    // For a provider interface the maker name itself is the API, and for a dealing
                    // code the resolved participant is used; for provider and participant makers
                    // providerAPI starts null and can be filled later through setProviderAPI.
                    if (order.getMakerEntityType() == MakerEntityType.PROVIDER_INTERFACE) {
                        providerAPI = maker; // maker name is the provider interface
                    } else if (order.getMakerEntityType() == MakerEntityType.DEALING_CODE) {
                        providerAPI = participant; // participant name is the provider
                    }
                    makerDetails[index] = new OptionOrderMakerStateDetails(mibevoRequestId, maker, participant, providerAPI);
                    index++;
                }
            }
            this.dbUpdateRequired = true;
        }

        public long getMibevoRequestId() {
            return mibevoRequestId;
        }

        public State getState() {
            return state;
        }

        public String getExecutingMaker() {
            return executingMaker;
        }

        public MakerTradeAcceptance getMakerTradeAcceptance() {
            return makerTradeAcceptance;
        }

        public OptionOrderMakerStateDetails[] getMakerDetails() {
            return makerDetails;
        }

        /**
         * Setting the current state again does not raise the update flag.
         */
        public void setState(State state) {
            if (this.state != state) {
                this.state = state;
                dbUpdateRequired = true;
            }
        }

        /**
         * This and the other maker-level updates below do nothing, apart from the debug log in
         * getMakerDetails, when the participant has no entry.
         */
        public void setProviderAPI(String participant, String providerAPI) {
            // set the providerAPI against the specified maker.
            OptionOrderMakerStateDetails providerState = getMakerDetails(participant);
            if (providerState != null) {
                providerState.setProviderAPI(providerAPI);
            }
        }

        public void setProviderRule(String participant, String providerRule) {
            // set the providerRule against the specified maker.
            OptionOrderMakerStateDetails providerState = getMakerDetails(participant);
            if (providerState != null) {
                providerState.setProviderRule(providerRule);
            }
        }

        /**
         * Looks up by participant name but stores that entry's maker name; an unknown or null
         * participant gives a candidate value of null.
         */
        public void setExecutingMaker(String participant) {
            OptionOrderMakerStateDetails makerState = getMakerDetails(participant);
            String executingMaker = (makerState == null) ? null : makerState.maker;
            if (!Objects.equals(this.executingMaker, executingMaker)) {
                this.executingMaker = executingMaker;
                dbUpdateRequired = true;
            }
        }

        public void setMakerTradeAcceptance(MakerTradeAcceptance makerTradeAcceptance) {
            if (this.makerTradeAcceptance != makerTradeAcceptance) {
                this.makerTradeAcceptance = makerTradeAcceptance;
                dbUpdateRequired = true;
            }
        }

        public void incrementMakerQuoteCount(String participant) {
            // increment the quote count for the specified maker.
            OptionOrderMakerStateDetails makerState = getMakerDetails(participant);
            if (makerState != null) {
                makerState.incrementQuoteCount();
            }
        }

        public void setMakerCancelled(String participant, boolean wasCancelled) {
            // set the cancelled flag for the specified maker.
            OptionOrderMakerStateDetails makerState = getMakerDetails(participant);
            if (makerState != null) {
                makerState.setCancelled(wasCancelled);
            }
        }

        /**
         * The argument is matched against participant names, as in the other maker-level updates.
         */
        public void setMakerRerouted(String provider, boolean wasRerouted) {
            OptionOrderMakerStateDetails makerState = getMakerDetails(provider);
            if (makerState != null) {
                makerState.setRerouted(wasRerouted);
            }
        }

        public boolean isDbUpdateRequired() {
            return dbUpdateRequired;
        }

        // --------------------------------------------------------------- internal method

        OptionOrderMakerStateDetails getMakerDetails(String participant) {
            // A null name returns null without logging, while an unmatched name logs at debug.
            if (participant == null) {
                return null;
            }
            // Linear scan in array order; if two makers resolved to the same participant, the
            // first entry always wins.
            for (int index = 0; index < makerDetails.length; index++) {
                OptionOrderMakerStateDetails details = makerDetails[index];
                if (details != null && participant.equals(details.participant)) {
                    return details;
                }
            }
            // log that no state was found for the participant
            Logger.debug(NAME, ": No maker order state available for mibevoRequestId:", Long.valueOf(mibevoRequestId),
                    "participant:", participant);
            return null;
        }
    }

    class OptionOrderMakerStateDetails {

        /**
         * State of one maker within one order, reached only through its owning
         * OptionOrderStateDetails.
         */
        private final long mibevoRequestId;
        private final String maker;
        private final String participant;
        private String providerAPI;
        /**
         * Starts as an empty string, not null, so a first setProviderRule("") is not counted as a
         * change.
         */
        private String providerRule = "";
        private int quoteCount = 0;
        private boolean cancelled = false;
        private boolean rerouted = false;
        /**
         * True from construction onward, so each new maker record counts as needing an update.
         */
        private boolean dbUpdateRequired = false;

        public OptionOrderMakerStateDetails(long mibevoRequestId, String maker, String participant, String providerAPI) {
            this.mibevoRequestId = mibevoRequestId;
            this.maker = maker;
            this.participant = participant;
            this.providerAPI = providerAPI;
            this.dbUpdateRequired = true;
        }

        public long getMibevoRequestId() {
            return mibevoRequestId;
        }

        public String getMaker() {
            return maker;
        }

        public String getParticipant() {
            return participant;
        }

        public String getProviderAPI() {
            return providerAPI;
        }

        public String getProviderRule() {
            return providerRule;
        }

        public int getQuoteCount() {
            return quoteCount;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isRerouted() {
            return rerouted;
        }

        /**
         * A null argument is ignored, so a known API is never cleared back to null; an equal value
         * leaves the flag unchanged.
         */
        public void setProviderAPI(String providerAPI) {
            if (providerAPI != null && !providerAPI.equals(this.providerAPI)) {
                this.providerAPI = providerAPI;
                dbUpdateRequired = true;
            }
        }

        /**
         * Same rule as setProviderAPI: null is ignored and only a different value raises the flag.
         */
        public void setProviderRule(String providerRule) {
            if (providerRule != null && !providerRule.equals(this.providerRule)) {
                this.providerRule = providerRule;
                dbUpdateRequired = true;
            }
        }

        /**
         * Always raises the flag, because every call changes the count.
         */
        public void incrementQuoteCount() {
            quoteCount++;
            dbUpdateRequired = true;
        }

        public void setCancelled(boolean cancelled) {
            if (this.cancelled != cancelled) {
                this.cancelled = cancelled;
                dbUpdateRequired = true;
            }
        }

        public void setRerouted(boolean rerouted) {
            if (this.rerouted != rerouted) {
                this.rerouted = rerouted;
                dbUpdateRequired = true;
            }
        }

        public boolean isDbUpdateRequired() {
            return dbUpdateRequired;
        }
    }

    class ParticipantResolver {

        /**
         * Returns null for a null type or name, or when the reference data has no match;
         * PARTICIPANT names pass through unchanged with no lookup, and a type not listed in the
         * switch yields null.
         */
        String resolveParticipant(MakerEntityType entityType, String maker) {
            // given an entity type and maker name, return the participant that the entity relates to
            if (entityType == null || maker == null) {
                return null;
            }
            String participant = null;
            switch (entityType) {
                case PROVIDER:
                    participant = lookupParticipantFromProviderOrProviderInterface(maker);
                    break;
                case PARTICIPANT:
                    participant = maker; // nothing to lookup
                    break;
                case PROVIDER_INTERFACE:
                    participant = lookupParticipantByProviderInterfaceName(maker);
                    break;
                case DEALING_CODE:
                    participant = lookupParticipantByDealingCode(maker);
                    break;
            }
            return participant;
        }

        private String lookupParticipantFromProviderOrProviderInterface(String providerName) {
            if (providerName == null) {
                return null;
            }
            String result;

            // look up as a provider first, then as a provider interface; only log if neither matches
            boolean logError = false;
            // Both attempts pass logError as false, so a miss as provider followed by a hit as
            // provider interface logs nothing; exactly one error is logged below when both
            // attempts miss.
            if ((result = lookupParticipantByProviderName(providerName, logError)) == null) { // first try as a provider
                result = lookupParticipantByProviderInterfaceName(providerName, logError); // then as a provider interface
            }
            if (result == null) {
                Logger.error(NAME, ": provider name given but did not match a known participant in refdata: ",
                        providerName);
            }
            return result;
        }

        /**
         * A miss is always logged at error level, unlike the provider lookup, which may fall back
         * silently.
         */
        private String lookupParticipantByDealingCode(String dealingCode) {
            if (dealingCode == null) {
                return null;
            }
            Participants.ParticipantObj participantObj = RefDataHelper.lookupParticipantByDealingCode(dealingCode);
            if (participantObj == null) {
                Logger.error(NAME, ": dealing code given but could not be resolved into a participant via refdata: ",
                        dealingCode);
                return null;
            }
            return participantObj.name();
        }

        private String lookupParticipantByProviderName(String providerName, boolean logError) {
            if (providerName == null) {
                return null;
            }
            Participants.ParticipantObj participantObj = RefDataHelper.lookupParticipantByProviderName(providerName);
            if (participantObj == null) {
                if (logError) {
                    Logger.error(NAME,
                            ": provider name given but could not be resolved into a participant via refdata: ", providerName);
                }
                return null;
            }
            return participantObj.name();
        }

        /**
         * Overload used for PROVIDER_INTERFACE makers, where a miss is always logged.
         */
        private String lookupParticipantByProviderInterfaceName(String providerInterfaceName) {
            boolean logError = true;
            return lookupParticipantByProviderInterfaceName(providerInterfaceName, logError);
        }

        private String lookupParticipantByProviderInterfaceName(String providerInterfaceName, boolean logError) {
            if (providerInterfaceName == null) {
                return null;
            }
            Participants.ParticipantObj participantObj = RefDataHelper.lookupParticipantByOptionProviderInterfaceName(providerInterfaceName);
            if (participantObj == null) {
                if (logError) {
                    Logger.error(NAME,
                            ": provider interface name given but could not be resolved into a participant via refdata: ",
                            providerInterfaceName);
                }
                return null;
            }
            return participantObj.name();
        }
    }

    /**
     * Order progress: each order starts in IN_PROGRESS.
     */
    enum State {
        IN_PROGRESS,
        DONE,
        NOT_DONE;

        /**
         * Stores the constant name itself; for example, DONE is stored as "DONE".
         */
        public String getDatabaseValue() {
            return name();
        }
    }

    /**
     * NOT_APPLICABLE maps to a null database value, while the other two store "ACCEPT" and
     * "REJECT".
     */
    enum MakerTradeAcceptance {
        NOT_APPLICABLE(null),
        ACCEPTED("ACCEPT"),
        REJECTED("REJECT");

        private final String databaseValue;

        MakerTradeAcceptance(String databaseValue) {
            this.databaseValue = databaseValue;
        }

        public String getDatabaseValue() {
            return databaseValue;
        }
    }
}
