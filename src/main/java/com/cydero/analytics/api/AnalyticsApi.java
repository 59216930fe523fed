package com.cydero.analytics.api;

import com.cydero.analytics.DeviceTokenListener;
import com.cydero.analytics.model.MessageDto;

/**
 * The collector's two calls: register this device for a token, and send one batch of events.
 */
public interface AnalyticsApi {
    void registerDevice(DeviceTokenListener registrationListener);

    /**
     * Blocks until the collector answered; true only when it accepted the batch.
     */
    boolean sendEventsBatch(MessageDto message);
}
