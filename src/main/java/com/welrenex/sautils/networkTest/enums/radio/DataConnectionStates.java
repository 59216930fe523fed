/*
 * Declaration order fixes ordinals: Disconnected is 0, Unknown 4, Disabled 5.
 */
package com.welrenex.sautils.networkTest.enums.radio;

public enum DataConnectionStates {
    Disconnected,
    Suspended,
    Connecting,
    Connected,
    Unknown,
    Disabled
}
