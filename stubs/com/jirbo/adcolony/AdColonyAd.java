// Stand-in for the AdColony SDK (the real SDK is not available): only the members this program uses.
package com.jirbo.adcolony;

/**
 * The outcome of one attempt to play an ad.
 */
public class AdColonyAd {
    boolean shown;
    boolean noFill;

    public boolean shown() {
        return shown;
    }

    public boolean noFill() {
        return noFill;
    }
}
