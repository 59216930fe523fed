// Stand-in for the Google Mobile Ads SDK (the real SDK is not available): only the members this program uses.
package com.google.android.gms.ads;

/**
 * One ad request; built with {@link Builder}.
 */
public final class AdRequest {
    /** The ad server had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
