package com.mibevo.core.util;

import java.util.HashMap;

/**
 * A map from int keys.
 */
public class IntMap<V> extends HashMap<Integer, V> {
}
