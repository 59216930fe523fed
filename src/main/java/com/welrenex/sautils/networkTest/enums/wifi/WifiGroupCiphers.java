/*
 * Lists Wi-Fi group cipher names, with Unknown first at ordinal 0.
 */
package com.welrenex.sautils.networkTest.enums.wifi;

public enum WifiGroupCiphers{
    Unknown,
    CCMP,
    TKIP,
    WEP104,
    WEP40
}
