package com.renvifen.core.util;

import java.util.HashMap;

/**
 * A HashMap filled by chained with(key, value) calls.
 */
public class HashMapBuilder<K, V> extends HashMap<K, V> {

    public HashMapBuilder<K, V> with(K key, V value) {
        put(key, value);
        return this;
    }
}
