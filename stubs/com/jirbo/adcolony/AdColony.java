// Stand-in for the AdColony SDK (the real SDK is not available): only the members this program uses.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK entry point. The stand-in has no ad server: every configured zone is "off" (no ad, none
 * loading), so no zone ever becomes available and availability listeners are never called.
 */
public final class AdColony {
    /** Zone status with no ad to play and none on the way. */
    public static final String STATUS_OFF = "off";

    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static String clientOptions;
    private static String appId;
    private static String[] zoneIds = new String[0];
    private static String customId;
    private static Activity activity;
    private static boolean paused;

    private AdColony() {
    }

    public static void configure(Activity hostActivity, String options, String id, String... zones) {
        activity = hostActivity;
        clientOptions = options;
        appId = id;
        zoneIds = zones != null ? zones.clone() : new String[0];
    }

    public static String statusForZone(String zoneId) {
        return STATUS_OFF;
    }

    public static void setCustomID(String id) {
        customId = id;
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    public static void pause() {
        paused = true;
    }

    public static void resume(Activity hostActivity) {
        activity = hostActivity;
        paused = false;
    }
}
