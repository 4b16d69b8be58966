package com.mibevo.core.options.fix.serializer;

import com.mibevo.core.options.fix.tag.TagResolutionConfiguration;

/**
 * The tag resolutions of the messages written to providers.
 */
public class FixSerializerConfiguration extends TagResolutionConfiguration {
}
