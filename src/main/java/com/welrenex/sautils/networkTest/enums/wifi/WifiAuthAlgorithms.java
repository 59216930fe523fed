/*
 * Unknown is declared first, so it takes ordinal 0 before LEAP, OPEN and SHARED.
 */
package com.welrenex.sautils.networkTest.enums.wifi;

public enum WifiAuthAlgorithms {
    Unknown,
    LEAP,
    OPEN,
    SHARED
}
