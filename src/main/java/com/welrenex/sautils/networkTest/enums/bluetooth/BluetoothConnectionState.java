/*
 * Names link states from Disconnected through Disconnecting, with a separate Unknown value.
 */
package com.welrenex.sautils.networkTest.enums.bluetooth;

public enum BluetoothConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting,
    Unknown
}
