// Stand-in for the Chartboost SDK (the real SDK is not available): only the members this program uses.
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
