/*
 * Reports interstitial events to whichever host tracking class is present, found by reflection, so
 * no compile-time dependency on either one exists. getSdkType detects the host once and caches it,
 * together with the tracking class, in static fields. trackInterstitial builds a payload of type,
 * action and info, sends it as a JSON string through invokeSendMessage for UNITY, or as a Map
 * through trackCustomEvent on the getInstance result for ANDROID. With NONE, events are dropped
 * without a log. Reflection failures are logged at debug level rather than passed to callers.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.util.Log;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpInterstitialTracker {

    private static String TAG = "SpInterstitialTracker";
    private static Sdk mSdkType = Sdk.UNKNOWN;
    /**
     * The class whose methods are invoked; only meaningful once getSdkType has left UNKNOWN.
     */
    private static Class mTrackingClass;

    /**
     * Sent lower-cased, e.g. DISMISS becomes "dismiss".
     */
    public enum InterstitialAction {SHOW, DISMISS, ACCEPT, CANCEL, ERROR}
    /**
     * Sent by constant name unchanged, e.g. "CyderoDropInInterstitial".
     */
    public enum InterstitialType {Interstitial, WebInterstitial, CyderoCustomInterstitial, CyderoHtmlInterstitial, CyderoDropInInterstitial}

    private enum Sdk {UNKNOWN, NONE, ANDROID, UNITY};

    /**
     * Detection runs once and the result is cached, including NONE. If UnityPlayer loads but
     * UnitySupport does not, detection falls through to the CyderoPlatform check.
     */
    private static Sdk getSdkType() {
        if ( mSdkType == Sdk.UNKNOWN ) {
            try {
                if ( Class.forName("com.unity3d.player.UnityPlayer") != null ) {
                }
                mSdkType = Sdk.UNITY;
                mTrackingClass = Class.forName("com.cydero.unity.UnitySupport");
            } catch (ClassNotFoundException e) {
                try {
                    Class spClass = Class.forName("com.cydero.platform.CyderoPlatform");
                    if ( spClass != null ) {
                        mSdkType = Sdk.ANDROID;
                        mTrackingClass = spClass;
                    }
                } catch (ClassNotFoundException e2) {
                    // Cached, so later calls skip the class lookups and trackInterstitial sends
                    // nothing.
                    mSdkType = Sdk.NONE;
                }
            }
        }
        return mSdkType;
    }

    /**
     * These wrappers pass an empty info string; only trackError carries text.
     */
    public static void trackShow(InterstitialType interstitialType) {
        trackInterstitial(interstitialType, InterstitialAction.SHOW, "");
    }

    public static void trackDismiss(InterstitialType interstitialType) {
        trackInterstitial(interstitialType, InterstitialAction.DISMISS, "");
    }

    public static void trackAcceptAction(InterstitialType interstitialType) {
        trackInterstitial(interstitialType, InterstitialAction.ACCEPT, "");
    }

    public static void trackCancelAction(InterstitialType interstitialType) {
        trackInterstitial(interstitialType, InterstitialAction.CANCEL, "");
    }

    public static void trackError(InterstitialType interstitialType, String errorString) {
        trackInterstitial(interstitialType, InterstitialAction.ERROR, errorString);
    }

    private static void trackInterstitial(InterstitialType interstitialType, InterstitialAction intertitialAction, String info) {
        try {
            if (getSdkType() == Sdk.UNITY && mTrackingClass != null ) {
                Method unitySendMessageMethod;
                // A missing method throws NoSuchMethodException, caught by the outer handler.
                unitySendMessageMethod = mTrackingClass.getMethod("invokeSendMessage", String.class, String.class, String.class);
                JSONObject jsonArgs = new JSONObject();
                try {
                    jsonArgs.put("interstitial_type", interstitialType.toString());
                    jsonArgs.put("interstitial_action", intertitialAction.toString().toLowerCase());
                    jsonArgs.put("interstitial_info", info);

                    // Serializes jsonArgs through the New Relic instrumented toString.
                    unitySendMessageMethod.invoke(
                            null,
                            "CyderoPlatform", //object_name
                            "TrackInterstitial", //method_name
                            (jsonArgs instanceof JSONObject ?
                            JSONObjectInstrumentation.toString(jsonArgs): jsonArgs.toString())); //object_data
                } catch (Exception e) {
                    Log.d(TAG, "Error tracking Interstitial event against Unity SDK: " + e.getMessage());
                }
            } else if ( getSdkType() == Sdk.ANDROID && mTrackingClass != null ) {
                Method spGetInstanceMethod;
                Method androidTrackCustomMethod;
                // Looked up outside the inner try, so a missing method also ends in the outer
                // handler.
                spGetInstanceMethod = mTrackingClass.getMethod("getInstance");
                androidTrackCustomMethod = mTrackingClass.getMethod("trackCustomEvent", String.class, Map.class, boolean.class);
                try {
                    Object spInstance = spGetInstanceMethod.invoke(null);
                    Map<String, Object> androidArgs = new HashMap<String, Object>();
                    androidArgs.put("interstitial_type", interstitialType.toString());
                    androidArgs.put("interstitial_action", intertitialAction.toString().toLowerCase());
                    androidArgs.put("interstitial_info", info);
                    // Sent as a custom event named "leanplum", with the final flag set to true.
                    androidTrackCustomMethod.invoke(spInstance, "leanplum", androidArgs, true);
                } catch (IllegalAccessException e) {
                    Log.d(TAG, "Error tracking Interstitial event against Android SDK - getInstance: " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.d(TAG, "Error tracking Interstitial event against Android SDK - getInstance: " + e.getMessage());
                }
            }
        } catch (NoSuchMethodException e) {
            // Only the exception message is logged; the event is lost.
            Log.d(TAG, e.getMessage());
        }

    }

}
