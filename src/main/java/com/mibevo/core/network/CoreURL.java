/*
 * Parses the text once, in the constructor, into scheme, host, port and parameters, and throws
 * CoreURLException for any part it cannot read; the getters only return those fields, and toString
 * gives back the text as it was.
 */
package com.mibevo.core.network;

import java.util.Map;
import java.util.TreeMap;

/**
 * Where a connection goes: scheme://host:port[?name=value&...], as fix:// or scream://.
 * Parameter names are looked up without regard to case.
 */
public class CoreURL {

	private final String text;
	private final String scheme;
	private final String host;
	private final int port;
	private final Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** @throws CoreURLException for text of another form */
	public CoreURL(String text) {
		if (text == null)
			throw new CoreURLException("no URL");
		this.text = text;
		int schemeEnd = text.indexOf("://");
		int query = text.indexOf('?', schemeEnd + 3);
		if (schemeEnd <= 0)
			throw new CoreURLException("Not scheme://host:port: " + text);
		String address = text.substring(schemeEnd + 3, query < 0 ? text.length() : query);
		int colon = address.lastIndexOf(':');
		if (colon <= 0)
			throw new CoreURLException("Not scheme://host:port: " + text);
		scheme = text.substring(0, schemeEnd);
		host = address.substring(0, colon);
		try {
			port = Integer.parseInt(address.substring(colon + 1));
		} catch (NumberFormatException e) {
			throw new CoreURLException("Bad port in " + text);
		}
		if (port < 0 || port > 65535)
			throw new CoreURLException("Bad port in " + text);
		if (query >= 0) {
			for (String pair : text.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				// Rejects a pair with no '=' or an empty name, such as an empty pair from a
				// trailing '?'; a value may be empty, and a repeated name keeps its last value.
				if (eq <= 0)
					throw new CoreURLException("Bad parameter '" + pair + "' in " + text);
				parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** @return the parameter's value, null when absent */
	public String getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public String toString() {
		return text;
	}
}
