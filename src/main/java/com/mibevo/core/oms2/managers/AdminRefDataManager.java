/*
 * Static helpers answer questions about participants, IDM users and EWF users by reading admin
 * reference-data caches, each reached through its instance() singleton. The static initializer
 * runs once at class load and calls setIgnore(false) on eight caches before any lookup here reads
 * them. A lookup resolves a name or ID to an admin record, then to that admin's
 * identity-compliance property set. It then scans that set's properties under composite keys of
 * the form adminId:type:setIndex:counter, for counter from zero up to the count the cache reports.
 * Matching property keys are compared ignoring case.
 */
package com.mibevo.core.oms2.managers;

import com.mibevo.core.messages.MessageParser;
import com.mibevo.core.messages.MsgGroup;
import com.mibevo.core.oms2.EWFUser;
import com.mibevo.core.oms2.IDMUser;
import com.mibevo.core.oms2.types.AdminType;
import com.mibevo.core.referencedata.AdminAssocs;
import com.mibevo.core.referencedata.AdminGroups;
import com.mibevo.core.referencedata.AdminGroups.AdminGroupObj;
import com.mibevo.core.referencedata.AdminPartyAltIDs;
import com.mibevo.core.referencedata.AdminPartyAltIDs.AdminPartyAltIDObj;
import com.mibevo.core.referencedata.AdminProperties;
import com.mibevo.core.referencedata.AdminProperties.AdminPropertyObj;
import com.mibevo.core.referencedata.AdminPropertySets;
import com.mibevo.core.referencedata.AdminPropertySets.AdminPropertySetObj;
import com.mibevo.core.referencedata.AdminUsers;
import com.mibevo.core.referencedata.AdminUsers.AdminUserObj;
import com.mibevo.core.referencedata.Entitlements;
import com.mibevo.core.referencedata.VenueScopes;

import java.util.Set;

public class AdminRefDataManager {
    
	public static final String THOMSON_REUTERS_IDENTITY_COMPLIANCE_USER_DATA_REFERENCE = "ThomsonReutersIdentityComplianceUserDataReference";
	public static final String THIRD_PARTY_REFERENCE = "ThirdPartyReference";
	public static final String THIRD_PARTY_REFERENCE_SOURCE = "ThirdPartyReferenceSource";
	public static final String CAN_SELECT_IDM = "CanSelectIDM";

    static {
    	AdminUsers.instance().setIgnore(false);
    	AdminGroups.instance().setIgnore(false);
    	AdminAssocs.instance().setIgnore(false);
    	AdminPropertySets.instance().setIgnore(false);
    	AdminProperties.instance().setIgnore(false);
    	AdminPartyAltIDs.instance().setIgnore(false);
    	
    	Entitlements.instance().setIgnore(false);
    	VenueScopes.instance().setIgnore(false);
    }
    
    /**
     * Any message outside the REFERENCE_DATA group returns at once, and the switch on the message
     * type has no cases, so reference-data messages also lead to no action here.
     */
    public void onMessage(MessageParser message) {
        byte msgGroup = message.getMsgGroup();
        if(msgGroup != MsgGroup.REFERENCE_DATA) {
            return;
        }
        short msgType = message.getMsgType();
        switch(msgType) {
        }
    }
    
    /**
     * The participant leads to its alt-ID record, then to the parent group, then to that group's
     * identity-compliance property set. The set is scanned for CanSelectIDM, and the result is
     * true only when the first such property has the value "Y" (any case). The first CanSelectIDM
     * property ends the scan whatever its value, and an unknown participant or a missing property
     * gives false.
     */
    public static boolean canSelectIDM(String participantName){
        boolean selectIDM = false;
        AdminPartyAltIDObj adminPartyObj = AdminPartyAltIDs.instance().findByParticipant(participantName);
        if(adminPartyObj != null){
            String parentTrAdminId = adminPartyObj.getParentTrAdminID();
            AdminGroupObj adminGrpObj = AdminGroups.instance().get(parentTrAdminId);
            String trAdminId = adminGrpObj.getTrAdminID();
            AdminPropertySetObj idmPropertySetObj = AdminPropertySets.instance().getTRIdentityCompliancePropertySet(trAdminId);
            int propertySetIndex = idmPropertySetObj.getPropertySetIndex();
            int adminPropertyCount = AdminProperties.instance().getCount(trAdminId, AdminType.AdminGroup.getName(),propertySetIndex);
            StringBuilder key = new StringBuilder();
            for (int counter = 0; counter < adminPropertyCount; counter++) {
                // Clearing the builder lets one buffer serve every key in the loop.
                key.setLength(0);
                // For admin ID "G1", property set index 2 and counter 0, the key is "G1:", then
                // the AdminGroup type's string form, then ":2:0".
                key.append(trAdminId).append(':').append(AdminType.AdminGroup).append(':').append(propertySetIndex).append(':').append(counter);
                AdminPropertyObj adminPropertyObj = AdminProperties.instance().get(key.toString());
                // Counters with no stored property return null and are skipped, so gaps in the
                // sequence are tolerated.
                if(adminPropertyObj != null){
                    if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(CAN_SELECT_IDM)){
                        if(adminPropertyObj.getTrAdminPropertyValue().equalsIgnoreCase("Y")){
                        	selectIDM = true;
                        	break;
                        }else{
                        	selectIDM = false;
                        	break;
                        }
                    }
                }
            }
        }
        return selectIDM;
    }
    
    public static Set<String> getAllParticipantsWithIDM(){
        return AdminAssocs.instance().getAllGroupsWithIDM();
    }
    
    public static Set<String> getAllIDMInParticipant(String groupWithIDM){
        return AdminAssocs.instance().getAllIDM(groupWithIDM);
    }
    
    /**
     * A null set returns null and is left untouched. Otherwise the caller's set is cleared,
     * refilled and returned as the same instance. An IDM ID that getIDMUser cannot resolve adds a
     * null element, and duplicates collapse according to IDMUser equality.
     */
    public static Set<IDMUser> getAllIDMUserInParticipant(String groupWithIDM,Set<IDMUser> idmUserSet){
    	if(idmUserSet == null)
    		return null;
    	
    	idmUserSet.clear();
        Set<String> allIDMInParticipant = getAllIDMInParticipant(groupWithIDM);
        for(String idm : allIDMInParticipant){
        	idmUserSet.add(getIDMUser(idm));
        }
        return idmUserSet;
    }
    
    /**
     * Same contract as the IDM variant. Each IDM contributes the EWF user of its default mibevo
     * user.
     */
    public static Set<EWFUser> getAllEWFUserInParticipant(String groupWithIDM,Set<EWFUser> ewfUserSet){
    	if(ewfUserSet == null)
    		return null;
    	
    	ewfUserSet.clear();
        Set<String> allIDMInParticipant = getAllIDMInParticipant(groupWithIDM);
        for(String idm : allIDMInParticipant){
            // Each IDM is mapped through the associations to its default user ID, and the EWF user
            // is then looked up by that ID.
            String defaultMibevoUser = AdminAssocs.instance().getMibevoUserFromDefaultIDM(idm);
            ewfUserSet.add(getEWFUser(defaultMibevoUser));
        }
        return ewfUserSet;
    }
    
    /**
     * Returns null when no IDM user record exists. Otherwise it builds a user carrying the admin
     * ID and scans the identity-compliance property set, filling the data reference, display name
     * and both third-party fields by key match. The loop never breaks, so a later property with
     * the same key overwrites an earlier one.
     */
    public static IDMUser getIDMUser(String idmAdminID){
        AdminUserObj idmUserObj = AdminUsers.instance().getIDMUserFromAdminID(idmAdminID);
        if(idmUserObj == null)
            return null;
        String trAdminId = idmUserObj.getTrAdminID();
        AdminPropertySetObj idmPropertyObj = AdminPropertySets.instance().getTRIdentityCompliancePropertySet(trAdminId);
        int propertySetIndex = idmPropertyObj.getPropertySetIndex();
        int adminPropertyCount = AdminProperties.instance().getCount(trAdminId, AdminType.AdminUser.getName(),propertySetIndex);
        IDMUser idmUser = new IDMUser();
        idmUser.setAdminID(trAdminId);
        StringBuilder key = new StringBuilder();
        for (int counter = 0; counter < adminPropertyCount; counter++) {
            key.setLength(0);
            key.append(trAdminId).append(':').append(AdminType.AdminUser).append(':').append(propertySetIndex).append(':').append(counter);
            AdminPropertyObj adminPropertyObj = AdminProperties.instance().get(key.toString());
            if(adminPropertyObj != null){
                if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(THOMSON_REUTERS_IDENTITY_COMPLIANCE_USER_DATA_REFERENCE)){
                    idmUser.setPIIRefID(adminPropertyObj.getTrAdminPropertyValue());
                }
            }

            if(adminPropertyObj != null){
                if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase("DisplayName")){
                    idmUser.setDisplayName(adminPropertyObj.getTrAdminPropertyValue());
                }
            }
            
            if(adminPropertyObj!=null)        	
            	if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(THIRD_PARTY_REFERENCE)){
            		idmUser.setThirdPartyReference(adminPropertyObj.getTrAdminPropertyValue());
            	}
            
            if(adminPropertyObj!=null)        	
            	if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(THIRD_PARTY_REFERENCE_SOURCE)){
            		idmUser.setThirdPartyReferenceSource(adminPropertyObj.getTrAdminPropertyValue());
            	}
        }
        return idmUser;
    }
    
    /**
     * Returns null when no EWF user record exists. Otherwise it scans the user's party alt IDs,
     * then its identity-compliance properties. Unlike getIDMUser, it takes no display name, and
     * its user name comes from the alt IDs.
     */
    public static EWFUser getEWFUser(String adminID){
    	AdminUserObj ewfUserObj = AdminUsers.instance().getEWFUserFromAdminID(adminID);
    	if(ewfUserObj == null)
    		return null;
    	    	
    	String trAdminId = ewfUserObj.getTrAdminID();
    	AdminPropertySetObj ewfPropertyObj = AdminPropertySets.instance().getTRIdentityCompliancePropertySet(trAdminId);
        int propertySetIndex = ewfPropertyObj.getPropertySetIndex();
        int adminPropertyCount = AdminProperties.instance().getCount(trAdminId, AdminType.AdminUser.getName(),propertySetIndex);
        
        // Alt-ID counts are per admin and type only, so their keys below have no property-set
        // index, for example "U7:", then the AdminUser form, then ":0".
        int adminPartyAltIDCount = AdminPartyAltIDs.instance().getCount(trAdminId, AdminType.AdminUser);
        
        EWFUser ewfUser = new EWFUser();
        ewfUser.setAdminID(trAdminId);
        
        StringBuilder key = new StringBuilder();
        for (int counter = 0; counter < adminPartyAltIDCount; counter++){
        	key.setLength(0);
        	key.append(trAdminId).append(':').append(AdminType.AdminUser).append(':').append(counter);
        	AdminPartyAltIDObj adminPartyAltIDObj = AdminPartyAltIDs.instance().get(key.toString());
    		if(adminPartyAltIDObj != null){
    			// Only alt IDs whose source is "v" (any case) supply the user name. If several
    			// match, the last one scanned wins.
    			if(adminPartyAltIDObj.getAltTrAdminPartyAltIDSource().equalsIgnoreCase("v")){
    				ewfUser.setUserName(adminPartyAltIDObj.getTrAdminPartyAltID());
    			}
    		}
        }
        
        // Same property scan as in getIDMUser, with the same key format and the same
        // last-match-wins rule.
        for (int counter = 0; counter < adminPropertyCount; counter++) {
            key.setLength(0);
            key.append(trAdminId).append(':').append(AdminType.AdminUser).append(':').append(propertySetIndex).append(':').append(counter);
            AdminPropertyObj adminPropertyObj = AdminProperties.instance().get(key.toString());
            if(adminPropertyObj != null){
                if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(THOMSON_REUTERS_IDENTITY_COMPLIANCE_USER_DATA_REFERENCE)){
                	ewfUser.setPIIRefID(adminPropertyObj.getTrAdminPropertyValue());
                }
            }
            
            if(adminPropertyObj!=null)        	
            	if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(THIRD_PARTY_REFERENCE)){
            		ewfUser.setThirdPartyReference(adminPropertyObj.getTrAdminPropertyValue());
            	}
            
            if(adminPropertyObj!=null)        	
            	if(adminPropertyObj.getTrAdminPropertyKey().equalsIgnoreCase(THIRD_PARTY_REFERENCE_SOURCE)){
            		ewfUser.setThirdPartyReferenceSource(adminPropertyObj.getTrAdminPropertyValue());
            	}            
        }
        
        return ewfUser;
    }

    public static IDMUser getIDMUserFromDisplayName(String displayName){
        // The display name is first resolved to an admin ID through the property cache, then
        // follows the same path as getIDMUser.
        String trAdminID = AdminProperties.instance().getTrAdminIDForDisplayName(displayName);
        return getIDMUser(trAdminID);
    }
    
    /**
     * The mibevo user name resolves to its parent admin; the IDM returned is that parent's default
     * IDM.
     */
    public static IDMUser getIDMUserFromMibevoUser(String mibevoUser){
    	AdminPartyAltIDObj adminPartyAltIDObj = AdminPartyAltIDs.instance().findByUserName(mibevoUser);
        if(adminPartyAltIDObj != null){
            String parentTrAdminID = adminPartyAltIDObj.getParentTrAdminID();
            String defaultIDMId = AdminAssocs.instance().getDefaultIDMId(parentTrAdminID);
            return getIDMUser(defaultIDMId);
        }
        return null;
    }
    
    public static EWFUser getEWFUserFromMibevoUser(String mibevoUser){
    	AdminPartyAltIDObj adminPartyAltIDObj = AdminPartyAltIDs.instance().findByUserName(mibevoUser);
        if(adminPartyAltIDObj != null){
            // Unlike the IDM variant, the parent admin ID is passed straight to getEWFUser without
            // going through the default-IDM association. An unknown user name gives null.
            String parentTrAdminID = adminPartyAltIDObj.getParentTrAdminID();
            return getEWFUser(parentTrAdminID);
        }
        return null;
    }
    
}
