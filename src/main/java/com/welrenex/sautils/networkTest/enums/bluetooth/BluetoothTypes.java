/*
 * Distinguishes Classic, LowEnergy and DualMode radio kinds, plus an Unknown constant.
 */
package com.welrenex.sautils.networkTest.enums.bluetooth;

public enum BluetoothTypes {
    Classic,
    LowEnergy,
    DualMode,
    Unknown
}
