/*
 * Holds one customer account's identifiers as a mutable bean. Ticket keeps these in the order they
 * were added, and LocalTradingManager copies them out by index.
 */
package com.mibevo.core.oms2;

/**
 * A requirement of a ticket: what one customer account asks for.
 */
public class Requirement {

	private long coreId;
	private long reqId;
	/**
	 * Null until set. BaseOrderUtils.setAcctLeiValueForBlotter fills it with the account's LEI,
	 * but only when it is still null and the account is found.
	 */
	private String customerLei;
	private String custIDMDisplayName;
	private String account;
	/**
	 * RestOrderUtils.setReqUSI sets it from the order's GTMS id, leg number and requirement
	 * number, or to null when no namespace is given.
	 */
	private String USI;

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

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUSI() {
		return USI;
	}

	public void setUSI(String USI) {
		this.USI = USI;
	}


}
