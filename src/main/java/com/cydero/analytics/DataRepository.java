/*
 * Key-value store for string, boolean and long values; get returns a String, and contents exposes
 * all stored entries.
 */
package com.cydero.analytics;

import java.util.Map;

public interface DataRepository {
    void set(String key, String value);
    void set(String key, Boolean value);
    void set(String key, Long value);
    String get(String key);
    Map<String, ?> contents();
}
