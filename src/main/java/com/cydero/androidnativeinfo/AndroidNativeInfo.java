/*
 * Static accessors that report device, build, locale and app details as strings, keeping no state
 * between calls. Build fields and the default locale need no context; the rest read system
 * services, secure settings or the package manager through the Activity passed in. The two
 * app-version methods share getPackageInfo and turn any failure into the exception's message.
 */
package com.cydero.androidnativeinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class AndroidNativeInfo {
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLocale() {
        // Locale.toString joins language and country with an underscore, e.g. en_US.
        return Locale.getDefault().toString();
    }

    public static String getAndroidId(Activity a) {
        return Settings.Secure.getString(a.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @param context
     * @return null if it can't get it
     */
    private static PackageInfo getPackageInfo(Activity context) {
        PackageInfo info = null;
        try {
            // Flags 0 asks only for the basic package record.
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getAppVersionName(Activity a) {
        try {
            // When getPackageInfo returns null, this field access throws NullPointerException,
            // which is caught, so the caller gets the exception message instead of a version name.
            return getPackageInfo(a).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public static String getAppVersionCode(Activity a) {
        try {
            // versionCode is an int and is returned as its decimal text, e.g. 42 becomes "42".
            return Integer.toString(getPackageInfo(a).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    public static String getDeviceCarrier(Activity context) {
        // The service is used unchecked; a missing service or a failure inside the call propagates
        // to the caller.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static String getPackageName(Activity context) {
        return context.getPackageName();
    }

    public static String getMacAddress(Activity context) {
        WifiManager wifi;
        wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo ();
        return info.getMacAddress();
    }

    public static String getDeviceId(Activity context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getOpenGLESVersion(Activity context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo deviceInfo = am.getDeviceConfigurationInfo();

        // Gives the OpenGL ES version as "major.minor" text, for example "3.0".
        return deviceInfo.getGlEsVersion();
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
