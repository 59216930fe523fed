// Stand-in for the AdColony SDK (the real SDK is not available): only the members this program uses.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
