// Stand-in for the AppNexus Prebid SDK classes missing from the tree: only the members this program uses.
package com.appnexus.prebid.utils;

/**
 * SDK-wide settings.
 */
public final class Settings {
    /** Decimal digits kept of a location sent with a request; -1 keeps them all. */
    private static int locationDecimalDigits = -1;

    private Settings() {
    }

    public static int getLocationDecimalDigits() {
        return locationDecimalDigits;
    }
}
