package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;

/**
 * Holds the device token the collector handed out; retrieveDeviceToken asks the collector for one.
 */
interface DeviceTokenProvider {
    String getDeviceToken();

    void retrieveDeviceToken(AnalyticsApi api, DeviceTokenListener deviceTokenListener);
}
