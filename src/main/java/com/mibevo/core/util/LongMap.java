package com.mibevo.core.util;

import java.util.HashMap;

/**
 * A map from long keys.
 */
public class LongMap<V> extends HashMap<Long, V> {
}
