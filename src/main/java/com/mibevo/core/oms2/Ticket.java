package com.mibevo.core.oms2;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket: what a client asked for, which the OMS fills with orders.
 */
public class Ticket {

	private long coreId;
	private long omsId;
	private String account;
	private String lei;
	private String senderSubId;
	private boolean forward;
	private boolean nativeForward;
	private boolean spotAndRoll;

	public long getCoreId() {
		return coreId;
	}

	public void setCoreId(long coreId) {
		this.coreId = coreId;
	}

	public long getOmsId() {
		return omsId;
	}

	public void setOmsId(long omsId) {
		this.omsId = omsId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLei() {
		return lei;
	}

	public void setLei(String lei) {
		this.lei = lei;
	}

	public String getSenderSubId() {
		return senderSubId;
	}

	public void setSenderSubId(String senderSubId) {
		this.senderSubId = senderSubId;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	/** A forward that the provider deals as a forward. */
	public boolean isNativeForward() {
		return nativeForward;
	}

	public void setNativeForward(boolean nativeForward) {
		this.nativeForward = nativeForward;
	}

	/** Filled as a spot trade rolled to the value date. */
	public boolean isSpotAndRoll() {
		return spotAndRoll;
	}

	public void setSpotAndRoll(boolean spotAndRoll) {
		this.spotAndRoll = spotAndRoll;
	}

	private final List<Requirement> requirements = new ArrayList<>();

	public void addRequirement(Requirement requirement) {
		requirements.add(requirement);
	}

	/** @return null out of range */
	public Requirement getRequirement(int i) {
		return i >= 0 && i < requirements.size() ? requirements.get(i) : null;
	}
}
