// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE,
    UNSPECIFIED
}
