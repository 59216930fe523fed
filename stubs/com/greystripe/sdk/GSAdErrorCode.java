// Stand-in for the Greystripe SDK (the real SDK is not available): only the members this program uses.
package com.greystripe.sdk;

public enum GSAdErrorCode {
    NO_AD
}
