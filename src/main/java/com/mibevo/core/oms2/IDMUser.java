/*
 * Carries an IDM user's admin reference data as five strings, each with a plain getter and setter
 * and no checks, so any of them reads null until set; the class defines no equals, hashCode or
 * toString of its own.
 */
package com.mibevo.core.oms2;

/**
 * An IDM user as the admin reference data describes it.
 */
public class IDMUser {

	private String adminID;
	/**
	 * Reached through getPIIRefID and setPIIRefID, whose capitals differ from the field name.
	 */
	private String piiRefID;
	private String displayName;
	private String thirdPartyReference;
	private String thirdPartyReferenceSource;

	public String getAdminID() {
		return adminID;
	}

	public void setAdminID(String adminID) {
		this.adminID = adminID;
	}

	public String getPIIRefID() {
		return piiRefID;
	}

	public void setPIIRefID(String piiRefID) {
		this.piiRefID = piiRefID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getThirdPartyReference() {
		return thirdPartyReference;
	}

	public void setThirdPartyReference(String thirdPartyReference) {
		this.thirdPartyReference = thirdPartyReference;
	}

	public String getThirdPartyReferenceSource() {
		return thirdPartyReferenceSource;
	}

	public void setThirdPartyReferenceSource(String thirdPartyReferenceSource) {
		this.thirdPartyReferenceSource = thirdPartyReferenceSource;
	}
}
