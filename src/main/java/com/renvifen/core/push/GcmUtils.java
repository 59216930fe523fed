/*
 * Keeps the device's GCM registration current. ensureRegistration treats the stored token as valid
 * only when it is non-empty and was saved under the current app versionCode; otherwise it fetches
 * a token on a new thread. onRegistered handles the result of both this path and the registration
 * intent service: it stores the token and the version it belongs to, then calls
 * OpensManager.open(true).
 */
package com.renvifen.core.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.iid.InstanceID;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.opens.OpensManager;

import java.io.IOException;

import timber.log.Timber;

public class GcmUtils {

    private final static String GCM_REG_ID = GcmUtils.class.getCanonicalName() + "gcm_reg_id";
    /**
     * The key is the canonical class name with "gcm_app_version" appended directly, with no
     * separator.
     */
    private final static String GCM_APP_VERSION = GcmUtils.class.getCanonicalName() + "gcm_app_version";

    public static void ensureRegistration() {
        final Context context = Application.getContext();
        String registrationId = getRegistrationId(context);
        if (registrationId.isEmpty()) {
            registerInBackground(context);
        }
    }

    private static void registerInBackground(final Context context) {
        final String senderId = Config.GCM_SENDER_ID;
        if (senderId == null || senderId.isEmpty()) {
            Timber.e("Push isn't configured properly - failed to find GCM_SENDER_ID");
            return;
        }

        // getToken blocks on network I/O, so it runs off the calling thread. An IOException is
        // logged as the message and no token is stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InstanceID instanceID = InstanceID.getInstance(context);
                String msg = null;

                try {
                    String token = instanceID.getToken(senderId, "GCM");
                    GcmUtils.onRegistered(context, token);
                    msg = "Registered for GCM with token " + token;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                } finally {
                    Timber.i(msg);
                }
            }
        }).start();
    }

    private static String getRegistrationId(Context context) {
        String registrationId = Preferences.getInstance().getPushRegistrationToken();
        if (registrationId == null || registrationId.isEmpty()) {
            Timber.i("Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = Preferences.getInt(GCM_APP_VERSION, Integer.MIN_VALUE);
        // With Integer.MIN_VALUE as the default, a token that has no saved version never matches a
        // real versionCode, so registration runs again.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Timber.i("App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Saving the version with the token is what lets getRegistrationId accept the token on later
     * launches of the same build.
     */
    public static void onRegistered(Context context, String registrationId) {
        Preferences.set("push_registration_token", registrationId);
        Preferences.set(GCM_APP_VERSION, getAppVersion(context));
        OpensManager.open(true);

        Timber.d("Registered: %s", registrationId);
    }
}
