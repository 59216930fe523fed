/*
 * Lists eleven device categories in alphabetical order, followed by an Unknown constant.
 */
package com.welrenex.sautils.networkTest.enums.bluetooth;

public enum BluetoothMajorDeviceClasses {
    AudioVideo,
    Computer,
    Health,
    Imaging,
    Misc,
    Networking,
    Peripheral,
    Phone,
    Toy,
    Uncategorized,
    Wearable,
    Unknown
}
