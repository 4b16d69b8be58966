package com.mibevo.core.util;

/**
 * The client versions from which features are supported; set at run time.
 */
public class VersionStrings {

	/** The first version that takes option orders of several legs. */
	public static String FIRST_OPTION_MULTILEG_SUPPORT = "1.0";
}
