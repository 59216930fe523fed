/*
 * Names the Offhook, Ringing and Idle call states, plus an Unknown constant.
 */
package com.welrenex.sautils.networkTest.enums.voice;

public enum CallStates {
    Offhook,
    Ringing,
    Idle,
    Unknown
}
