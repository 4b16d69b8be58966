package com.mibevo.core.applications.options.quoterouter;

/**
 * The product that an option routing rule is for (cash products are busutils.ProductType).
 */
public enum ProductType {
	OPTION;

	/** @return null for an unknown name */
	public static ProductType valueOfName(String name) {
		for (ProductType p : values())
			if (p.name().equals(name))
				return p;
		return null;
	}
}
