package com.cydero.analytics;

/**
 * Told once the collector has handed out this device's token, or why it could not.
 */
public interface DeviceTokenListener {
    void onDeviceTokenRetrieved(String deviceToken);

    void onDeviceTokenFailed(Throwable throwable);
}
