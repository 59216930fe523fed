/*
 * Lists Wi-Fi supplicant states in connection order from DISCONNECTED to COMPLETED, then DORMANT,
 * UNINITIALIZED and INVALID, with Unknown first at ordinal 0.
 */
package com.welrenex.sautils.networkTest.enums.wifi;

public enum WifiSupplicantStates {
    Unknown,
    DISCONNECTED,
    INTERFACE_DISABLED,
    INACTIVE,
    SCANNING,
    AUTHENTICATING,
    ASSOCIATING,
    ASSOCIATED,
    FOUR_WAY_HANDSHAKE,
    GROUP_HANDSHAKE,
    COMPLETED,
    DORMANT,
    UNINITIALIZED,
    INVALID
}
