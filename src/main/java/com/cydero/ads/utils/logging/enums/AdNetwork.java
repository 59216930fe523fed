/*
 * Fixed set of ad networks that a logged ad event can name, with None meaning no network.
 */
package com.cydero.ads.utils.logging.enums;

public enum AdNetwork {
    None,
    AdColony,
    AppLovin,
    Applifier,
    Chartboost,
    GooglePlay,
    Greystripe,
    InMobi,
    MoPub,
    MoPubMedrect,
    Rhythm,
    StartApp,
    Tapjoy,
    Liverail,
    Vungle,
}
