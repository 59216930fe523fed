package com.cydero.analytics;

/**
 * Facts about the device and the app, sent with the device registration.
 */
interface DevicePropertiesProvider {
    String getMacAddress();

    String getSerial();

    String getImei();

    String getAndroidId();

    String getPlatform();

    String getModel();

    String getOs();

    String getOsVersion();

    String getSdkVersion();

    String getAppVersion();

    String getLocale();

    String getBundle();

    String getGoogleAdvertisingId();

    long getInstallTime();
}
