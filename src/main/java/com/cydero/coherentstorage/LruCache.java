package com.cydero.coherentstorage;

/**
 * The in-memory cache in front of a CoherentStorage: the platform's least-recently-used cache,
 * holding up to maxSize entries.
 */
class LruCache<K, V> extends android.util.LruCache<K, V> {
    LruCache(int maxSize) {
        super(maxSize);
    }
}
