package com.mibevo.core.referencedata;

import com.mibevo.core.referencedata.base.KeyedRefDataBase;

/**
 * The venue scopes of admin groups and users, keyed by admin id; message 21153.
 */
public class VenueScopes extends KeyedRefDataBase {

	private static VenueScopes instanceobj;

	private VenueScopes() {
		super("VenueScopes", 21153);
	}

	public static VenueScopes instance() {
		if (instanceobj == null)
			instanceobj = new VenueScopes();
		return instanceobj;
	}
}
