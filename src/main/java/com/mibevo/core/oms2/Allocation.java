/*
 * Holds one allocation as mutable state: a database id, an account, a side and an FXAPrice
 * quantity, each set without checks, so object fields read null until set.
 */
package com.mibevo.core.oms2;

import com.mibevo.core.oms2.types.Side;
import com.mibevo.core.util.FXAPrice;

/**
 * A share of a leg booked to an account.
 */
public class Allocation {

	private int allocDBId;
	private String account;
	private FXAPrice qty;
	private Side side;

	public int getAllocDBId() {
		return allocDBId;
	}

	public void setAllocDBId(int allocDBId) {
		this.allocDBId = allocDBId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public FXAPrice getQty() {
		return qty;
	}

	public void setQty(FXAPrice qty) {
		this.qty = qty;
	}

	public Side getSide() {
		return side;
	}

	public void setSide(Side side) {
		this.side = side;
	}

	@Override
	public String toString() {
		// A null account, side or quantity prints as the text null.
		return "Allocation " + allocDBId + " " + account + " " + side + " " + qty;
	}
}
