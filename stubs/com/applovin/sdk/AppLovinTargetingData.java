// Stand-in for the AppLovin SDK (the real SDK is not available): only the members this program uses.
package com.applovin.sdk;

import android.location.Location;

/**
 * Holds the targeting values the app hands over; the stand-in sends them nowhere.
 */
public class AppLovinTargetingData {
    private String email;
    private String hashedEmail;
    private Location location;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHashedEmail(String hashedEmail) {
        this.hashedEmail = hashedEmail;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
