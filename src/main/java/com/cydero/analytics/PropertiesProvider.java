package com.cydero.analytics;

import com.cydero.analytics.util.PrimitiveDictionary;

/**
 * The properties sent to the collector when the device registers.
 */
public interface PropertiesProvider {
    PrimitiveDictionary getProperties();
}
