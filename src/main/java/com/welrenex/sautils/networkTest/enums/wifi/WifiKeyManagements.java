/*
 * Lists Wi-Fi key management schemes, with Unknown first at ordinal 0.
 */
package com.welrenex.sautils.networkTest.enums.wifi;

public enum WifiKeyManagements {
    Unknown,
    IEEE8021X,
    NONE,
    WPA_EAP,
    WPA_PSK
}
