package com.mibevo.core.options.messaging;

import com.mibevo.core.util.ByteArray;

/**
 * Hands out buffers for messages being built.
 */
public interface ByteArraySupplier {

	ByteArray fetchByteArray();
}
