/*
 * Reads device, app and advertising attributes from Android system services, build constants,
 * package info and Google Play Services. Each getter works on its own. Most of them catch their
 * failures and return null, or -1 for install time, so a missing permission or service leaves that
 * one property empty instead of aborting.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.cydero.analytics.util.LogUtils;

import java.lang.reflect.Method;
import java.util.Locale;

class DevicePropertiesProviderImpl implements DevicePropertiesProvider {
    private final Context context;

    public DevicePropertiesProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getMacAddress() {
        try {
            WifiManager wifiManager = getService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            return wifiInfo == null ? null : wifiInfo.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getSerial() {
        String serial = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. get
            // is static, so the receiver passed to invoke is ignored. Any failure is logged and
            // leaves null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return serial;
    }

    @Override
    public String getImei() {
        String imei;
        try {
            TelephonyManager manager = getService(Context.TELEPHONY_SERVICE);
            // Only SecurityException is caught, which is what getDeviceId throws without
            // READ_PHONE_STATE.
            imei = manager.getDeviceId();
        } catch (SecurityException e) {
            LogUtils.logException(e, "Did not fetch IMEI. Likely do not have READ_PHONE_STATE");
            imei = null;
        }
        return imei;
    }

    @Override
    public String getAndroidId() {
        return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    }

    @Override
    public String getOs() {
        return "android";
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getModel() {
        // This avoids repeating the manufacturer. Manufacturer "LGE" with model "Nexus 5" gives
        // "LGE Nexus 5", and "samsung" with "samsung SM-X" gives "Samsung SM-X". startsWith is
        // case sensitive, so "Samsung" with "samsung SM-X" gives "Samsung samsung SM-X".
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getSdkVersion() {
        // The version is a literal, so it changes only when this string is edited.
        return "1.6.12";
    }

    @Override
    public String getAppVersion() {
        String packName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        // versionName can itself be null, and a failed package lookup also gives null.
        return packageInfo != null ? packageInfo.versionName : null;
    }

    @Override
    public String getLocale() {
        // This is the Locale.toString form, for example en_US for US English.
        return String.valueOf(Locale.getDefault());
    }

    @Override
    public String getBundle() {
        return context.getPackageName();
    }

    @Override
    public String getGoogleAdvertisingId() {
        //check if they have Google Play Services
        try {
            // With initialize set to false this only checks that the class exists and does not run
            // its static initializer, so apps without Play Services get null at once.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient", false,
                          getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            LogUtils.log("Google Play Services not available");
            return null;
        }
        try {
            // getAdvertisingIdInfo blocks and throws if it is called on the main thread; that and
            // any other throwable are logged and give null. When the user has limited ad tracking,
            // null is returned instead of the id.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = advertisingIdInfo.getId();
            if (advertisingIdInfo.isLimitAdTrackingEnabled()) {
                return null;
            }
            return id;
        } catch (Throwable throwable) {
            LogUtils.logException(throwable);
            return null;
        }
    }

    @Override
    public long getInstallTime() {
        // -1 means unknown. firstInstallTime exists only from Gingerbread (API 9), hence the
        // version check.
        long acquisitionTime = -1l;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null || context.getPackageName() == null) {
                    return acquisitionTime;
                }
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    acquisitionTime = pi.firstInstallTime;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logException(e);
            }
        }
        return acquisitionTime;
    }

    @SuppressWarnings("unchecked")
    private <T> T getService(String serviceName) {
        return (T) context.getSystemService(serviceName);
    }

    /**
     * Capitalizes a string.
     */
    private static String capitalize(String str) {
        // Null or empty input gives an empty string. Only the first character changes, so "lge"
        // becomes "Lge".
        if (str == null || str.length() == 0) {
            return "";
        }
        char firstChar = str.charAt(0);
        if (!Character.isUpperCase(firstChar)) {
            firstChar = Character.toUpperCase(firstChar);
            str = firstChar + str.substring(1);
        }
        return str;
    }
}
