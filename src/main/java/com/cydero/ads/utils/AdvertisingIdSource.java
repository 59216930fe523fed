/*
 * Supplies an advertising id string through a single method.
 */
package com.cydero.ads.utils;

public interface AdvertisingIdSource {
    String getAdvertisingId();
}
