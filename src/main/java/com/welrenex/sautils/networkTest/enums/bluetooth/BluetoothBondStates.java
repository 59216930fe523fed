/*
 * Enumerates Bluetooth pairing progress as None, Bonding and Bonded, plus Unknown.
 */
package com.welrenex.sautils.networkTest.enums.bluetooth;

public enum BluetoothBondStates{
    None,
    Bonding,
    Bonded,
    Unknown
}
