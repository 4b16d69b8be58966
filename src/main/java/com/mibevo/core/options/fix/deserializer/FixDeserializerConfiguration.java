package com.mibevo.core.options.fix.deserializer;

import com.mibevo.core.options.fix.tag.TagResolutionConfiguration;

/**
 * The tag resolutions of the messages read from providers.
 */
public class FixDeserializerConfiguration extends TagResolutionConfiguration {
}
