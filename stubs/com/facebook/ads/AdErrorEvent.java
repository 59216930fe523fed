// Stand-in for the Facebook Audience Network SDK (the real SDK is not available): only the members this program uses.
package com.facebook.ads;

public enum AdErrorEvent {
    NO_FILL,
    NETWORK_ERROR
}
