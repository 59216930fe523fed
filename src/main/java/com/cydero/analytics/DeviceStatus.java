package com.cydero.analytics;

/**
 * Tells whether the device can reach the network now.
 */
interface DeviceStatus {
    boolean isConnected();
}
