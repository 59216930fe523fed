/*
 * Lists Wi-Fi pairwise cipher names, with Unknown first at ordinal 0.
 */
package com.welrenex.sautils.networkTest.enums.wifi;

public enum WifiPairwiseCiphers{
    Unknown,
    CCMP,
    NONE,
    TKIP
}
