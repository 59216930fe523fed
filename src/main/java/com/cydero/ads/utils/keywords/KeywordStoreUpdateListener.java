/*
 * Told the key whose value changed in a KeywordStore.
 */
package com.cydero.ads.utils.keywords;

public interface KeywordStoreUpdateListener {
    void onKeywordStoreUpdate(String key);
}
