/*
 * Handles the result of a licensing check. A pass resets the rate-limited failure event. A failure
 * counts only while a network connection is active: it then records the event and sets a
 * preference flag at most once per interval, and logs an analytics event each time. Application
 * errors are ignored.
 */
package com.renvifen.core.purchasing.vendor.google;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.renvifen.core.Application;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

public class WBLicenseCheckerCallback implements LicenseCheckerCallback {
    public static final String EVENT_NAME = "license_check_failure";

    @Override
    public void allow() {
        LimitedEvent.reset(EVENT_NAME);
    }

    @Override
    public void dontAllow() {
        ConnectivityManager cm = (ConnectivityManager)Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getActiveNetworkInfo returns null when no network is active, which lands in the
            // catch below, so offline failures are neither recorded nor logged.
            if (!cm.getActiveNetworkInfo().isConnected())
                return;
        } catch(NullPointerException e){
            // no connection
            return;
        }
        // Only the event and the preference flag are gated by this interval check; the analytics
        // log below runs on every online failure.
        if (LimitedEvent.sinceInterval(EVENT_NAME, 10)) {
            LimitedEvent.occur(EVENT_NAME);
            Preferences.set(EVENT_NAME, true);
        }
        Application.getAnalytics().log(Analytics.SECURITY_license_failure);
    }

    @Override
    public void applicationError(ApplicationErrorCode errorCode) {
    }

}
