/*
 * Lists the RSN and WPA Wi-Fi protocols, with Unknown first at ordinal 0.
 */
package com.welrenex.sautils.networkTest.enums.wifi;

public enum WifiProtocols{
    Unknown,
    RSN,
    WPA
}
