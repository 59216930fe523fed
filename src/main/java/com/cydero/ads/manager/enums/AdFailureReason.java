package com.cydero.ads.manager.enums;

/**
 * Why a load, show or placement did not give an ad. NONE goes with events that are no failure.
 */
public enum AdFailureReason {
    NONE,
    UNSPECIFIED,
    NO_AD_AVAILABLE,
    NO_AD_READY,
    NO_ACTIVITY,
    TIMEOUT,
    NETWORK_ERROR,
    INTERSTITIAL_ALREADY_DISPLAYING,
    SYSTEM_UNINITIALIZED,
    UNCAUGHT_EXCEPTION,
}
