package com.mibevo.core.util.mtf;

/**
 * Interface fields are implicitly public static final. Party role codes are held as strings, not
 * numbers.
 */
public interface MifidConstants {
    static final String MIBEVO_MIC_CODE = "FXAL";
    static final String TR_MIC_CODE = "TRAL";

    static final String PARTY_ROLE_IDM  = "122"; //this holds value = 122 (IDM conf)
    static final String PARTY_ROLE_EXECUTION_TRADER  = "12"; //this holds value = 12 (Execution Trader conf)
    static final String PARTY_ROLE_ORDER_ORIGINATION_FIRM  = "13"; //this holds value = 13 (Order Origination Firm) conf
    static final String PARTY_ROLE_MICCODE  = "64"; //this holds value = 64 (MIC Code)conf
    static final String PARTY_ROLE_VENUE  = "73"; //this holds value = 73 (Venue) conf

    /**
     * Single-character flags, so compare them as char values, not strings.
     */
    static final char DEFER_SETTLED = '1';
    static final char EXEMPT = '2';
    static final char ILLIQUID = '7';

    //exemptReasonCode
    static final int EXEMPT_SECFIN = 11;

    static final short PARTYROLE_QUALIFIER_PERSON = 24;

    static final int TVIC_TYPE = 5;


}
