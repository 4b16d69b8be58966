/*
 * A mutable holder of one provider's routing outcome, filled through setters, with equals and
 * hashCode over all four fields.
 */
package com.mibevo.core.applications.options.quoterouter;

import java.util.Objects;

/**
 * Where an order was routed for one provider: the interface, the position of the rule that chose
 * it (0 for none), and whether it is the provider's default.
 */
public class OptionProviderRoutingResult {

	private String provider;
	private String providerInterface;
	/**
	 * A new result starts at 0, so an unset position reads the same as no rule.
	 */
	private int orderingPosition;
	private boolean isDefault;

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProviderInterface() {
		return providerInterface;
	}

	public void setProviderInterface(String providerInterface) {
		this.providerInterface = providerInterface;
	}

	public int getOrderingPosition() {
		return orderingPosition;
	}

	public void setOrderingPosition(int orderingPosition) {
		this.orderingPosition = orderingPosition;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also returns false for null, and it accepts subclasses.
		if (!(o instanceof OptionProviderRoutingResult))
			return false;
		OptionProviderRoutingResult r = (OptionProviderRoutingResult) o;
		return Objects.equals(provider, r.provider) && Objects.equals(providerInterface, r.providerInterface)
				&& orderingPosition == r.orderingPosition && isDefault == r.isDefault;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares; since they are mutable, a result
		// changed after going into a hash set or map key will not be found there again.
		return Objects.hash(provider, providerInterface, orderingPosition, isDefault);
	}

	@Override
	public String toString() {
		return provider + " -> " + providerInterface + " rule " + orderingPosition + (isDefault ? " default" : "");
	}
}
