/*
 * Static helpers that turn trade and reference data into regulatory reporting values: a capacity
 * enum becomes a one-letter code, a customer name becomes its LEI, an environment property becomes
 * a global MiFID switch, and a gtms id becomes a USI string. Both USI methods share one lazily
 * cached namespace.
 */
package com.mibevo.core.util.mtf;

import com.mibevo.core.oms2.util.BaseOrderUtils;
import com.mibevo.core.options.TrueFalse;
import com.mibevo.core.referencedata.EnvProperties;
import com.mibevo.core.referencedata.Participants;
import com.mibevo.core.referencedata.UsiNamespace;
import com.mibevo.regulatory.enums.MTFTradeCapacity;

public class MifidUtil {

    /**
     * Filled on the first USI call and reused afterwards; if the lookup returns null, the next
     * call looks it up again.
     */
    private static String USI_NameSpace = null;

    /**
     * Only Deal, AOTC and Match map to a code (AOTC gives "A"); null or any other value gives
     * null.
     */
    public static String translateCapacity(MTFTradeCapacity capacity){
        if(capacity==null)
            return null;
        switch (capacity){
            case Deal:
                return "P";
            case AOTC:
                return "A";
            case Match:
                return "R";
            default:
                return null;
        }
    }

    public static String getCustomerLEI(String customer){

        if(customer==null){
            return null;
        }

        Participants.ParticipantObj custObj = Participants.instance().findByCustomerName(customer);

        if(custObj!=null){
            return custObj.getLEI();
        }

        return null;

    }

    public static boolean isMTFEnabled(){
        boolean globalVenueCheck = false;

        final EnvProperties.EnvPropertiesObj globalPreferenceObj = EnvProperties.instance().get("GLOBAL_MIFID");
        // A missing GLOBAL_MIFID property, or any value other than TRUE's short name, leaves the
        // switch false.
        if(globalPreferenceObj!=null && TrueFalse.TRUE.getShortName().equals(globalPreferenceObj.getValue())){
            globalVenueCheck = true;
        }
        return globalVenueCheck;
    }


    public static String getUSI(long gtmsId){
        if(USI_NameSpace==null){
            USI_NameSpace = UsiNamespace.instance().getFirstNonSefNameSpace();
        }

        // The namespace is loaded before this check, so an id of 0 still triggers the lookup but
        // yields no USI.
        if(gtmsId==0)
            return null;

        final int legNum = 0;
        return BaseOrderUtils.createUSI(gtmsId, USI_NameSpace, legNum);
    }

    public static String getAllocUSI(long gtmsId){
        if(USI_NameSpace==null){
            USI_NameSpace = UsiNamespace.instance().getFirstNonSefNameSpace();
        }

        if(gtmsId==0)
            return null;

        final int legNum = 0;
        final int sufAllocLevel = 0;
        final int dealId = 0;

        // Leg, allocation level and deal id are all fixed at zero here.
        return BaseOrderUtils.formatReqUSI(USI_NameSpace, gtmsId, legNum, sufAllocLevel,dealId);
    }

}
