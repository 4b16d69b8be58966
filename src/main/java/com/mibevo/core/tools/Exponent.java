package com.mibevo.core.tools;

/**
 * Powers of ten that fit a long.
 */
public class Exponent {

	private static final long[] POW10 = new long[19];
	static {
		POW10[0] = 1;
		for (int i = 1; i < POW10.length; i++)
			POW10[i] = POW10[i - 1] * 10;
	}

	/**
	 * @param n 0 to 18
	 * @return 10 to the power n
	 */
	public static long pow10(int n) {
		return POW10[n];
	}
}
