/*
 * Sets up the support library at app start and builds the configuration passed when its FAQ
 * screens open. init installs the library with keys from resources and registers the analytics
 * device token once it arrives. In either outcome of the token lookup it starts the spend-bucket
 * fetch on the shared delegate. getConfig builds fresh metadata on each call, so the tags reflect
 * the spend bucket and login state at that moment, and it merges server-provided metadata and tags
 * with device details.
 */
package com.renvifen.core.help;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.cydero.analytics.Analytics;
import com.cydero.analytics.DeviceTokenListener;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.HashMap;

public class HShift {

    /**
     * These are resolved once, when this class is first initialized, so Res must be usable by
     * then.
     */
    public static final String QUESTION_SCRATCHERS = Res.getString(R.string.hshift_faq_id_scratchers);
    public static final String QUESTION_FIVE_OF_A_KIND = Res.getString(R.string.hshift_faq_id_5ok);

    /**
     * One delegate is shared by the init callbacks and getDeviceTags, so the bucket it fetches
     * appears in later tags.
     */
    private static DiceHelpshiftDelegate helpshiftDelegate = new DiceHelpshiftDelegate();

    public static void init(final Application application) {
        Core.init(All.getInstance());
        Core.install(
                application,
                application.getString(R.string.HELPSHIFT_API_KEY),
                application.getString(R.string.HELPSHIFT_DOMAIN),
                application.getString(R.string.HELPSHIFT_APP_ID),
                getInitConfig());
        Core.setNameAndEmail(
                Preferences.getInstance().getName(),
                Preferences.getInstance().getEmail());
        // This is asynchronous: token registration and the bucket fetch run when the callback
        // fires, possibly after init returns. A failed token lookup still starts the fetch.
        Analytics.getInstance().getDeviceToken(new DeviceTokenListener() {
            @Override
            public void onDeviceTokenRetrieved(String deviceToken) {
                Core.registerDeviceToken(Application.getContext(), deviceToken);
                HShift.helpshiftDelegate.onTitanTokenRetrieved();
            }

            @Override
            public void onDeviceTokenFailed(Throwable error) {
                HShift.helpshiftDelegate.onTitanTokenRetrieved();
            }
        });
        Support.setDelegate(helpshiftDelegate);
    }

    public static HashMap getConfig() {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("hs-custom-metadata", getCustomMetadata());
        config.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
        return config;
    }

    private static HashMap getCustomMetadata() {
        HashMap<String, Object> metadata = new HashMap<String, Object>();
        try {
            PackageInfo pInfo = Application.getContext().getPackageManager().getPackageInfo(Application.getContext().getPackageName(), 0);
            // If the package lookup fails, version and version_code are left out.
            metadata.put("version", pInfo.versionName);
            metadata.put("version_code", pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        metadata.put("os_version",      Build.VERSION.RELEASE);
        metadata.put("device",          Build.DEVICE);
        metadata.put("model",           Build.MODEL);
        metadata.put("manufacturer",    Build.MANUFACTURER);
        metadata.put("brand",           Build.BRAND);
        metadata.put("device_token",    Analytics.getInstance().getDeviceToken());
        metadata.put("username",        Preferences.getInstance().getName());
        metadata.put("user_id",         Preferences.getInstance().getUserId());
        metadata.put("email",           Preferences.getInstance().getEmail());
        metadata.put("hs-tags",         getTags());
        // Server metadata is added last, so its keys replace any of the same name set above.
        metadata.putAll(Settings.gethShiftMetadata().getMetadata());
        return metadata;
    }

    private static String[] getTags() {
        String[] serverTags = HShift.getServerTags();
        String[] deviceTags = HShift.getDeviceTags();
        // Server tags come first, then device tags; e.g. two server tags and six device tags give
        // an eight-element array.
        return HShift.merge(serverTags, deviceTags);
    }

    private static String[] getDeviceTags() {
        try {
            PackageInfo pInfo = Application.getContext().getPackageManager().getPackageInfo(Application.getContext().getPackageName(), 0);
            String facebook = FacebookHelper.getInstance().isAuthenticated() ? "fb_connected" : "fb_not_connected";
            String app;
            // Maps the package name to an app tag; an unknown package falls back to the
            // free-variant tag.
            switch (Application.getContext().getPackageName()) {
                case "com.renvifen.dice":
                    app = "dice_paid";
                    break;
                case "com.renvifen.dice.free":
                    app = "dice_free";
                    break;
                case "com.renvifen.yahtzee":
                    app = "yahtzee";
                    break;
                default:
                    app = "dice_free";
                    break;
            }
            String deviceTags[] = {
                    Build.MANUFACTURER,
                    "android",
                    pInfo.versionName,
                    facebook,
                    app,
                    helpshiftDelegate.hasSpendBucket() ? "c" + helpshiftDelegate.getSpendBucket() : "cunavailable"
            };
            return deviceTags;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        // With no package info, no device tags are sent, which leaves only the server tags.
        return new String[0];
    }

    private static String[] getServerTags() {
        return Settings.gethShiftMetadata().getTags();
    }

    private static String[] merge(String[]... arrays) {
        // Sums the lengths first so the result array is sized exactly, then copies each array in
        // argument order.
        int len = 0;
        for (String[] arr : arrays) {
            len += arr.length;
        }
        String[] merged = new String[len];
        int i = 0;
        for (String[] arr : arrays) {
            for (String val : arr) {
                merged[i] = val;
                i++;
            }
        }
        return merged;
    }

    /**
     * Passed to Core.install in init; it sets the notification icon and turns on in-app
     * notifications.
     */
    public static HashMap getInitConfig() {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("notificationIcon",                  R.drawable.notification_icon);
        config.put("enableInAppNotification",           true);
        return config;
    }
}
