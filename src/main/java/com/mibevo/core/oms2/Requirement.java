package com.mibevo.core.oms2;

/**
 * A requirement of a ticket: what one customer account asks for.
 */
public class Requirement {

	private long coreId;
	private long reqId;
	private String customerLei;
	private String custIDMDisplayName;

	public long getCoreId() {
		return coreId;
	}

	public void setCoreId(long coreId) {
		this.coreId = coreId;
	}

	public long getReqId() {
		return reqId;
	}

	public void setReqId(long reqId) {
		this.reqId = reqId;
	}

	public String getCustomerLei() {
		return customerLei;
	}

	public void setCustomerLei(String customerLei) {
		this.customerLei = customerLei;
	}

	public String getCustIDMDisplayName() {
		return custIDMDisplayName;
	}

	public void setCustIDMDisplayName(String custIDMDisplayName) {
		this.custIDMDisplayName = custIDMDisplayName;
	}


}
