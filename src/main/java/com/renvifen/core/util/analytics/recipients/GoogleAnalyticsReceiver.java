/*
 * Sends every analytics event to Google Analytics through EasyTracker, tagged with the install
 * referrer when one was stored. The constructor reads the referrer once from the install_prefs
 * shared preferences. log then sets the tracker's context, applies the referrer and sends the
 * event on every call. Lifecycle callbacks do nothing.
 */
package com.renvifen.core.util.analytics.recipients;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.renvifen.core.Application;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

public class GoogleAnalyticsReceiver implements AnalyticsReceiver {
    private static final String TAG = GoogleAnalyticsReceiver.class.getCanonicalName();

    /**
     * Null when no referrer key exists or its stored value is empty.
     */
    private String referrer;

    public GoogleAnalyticsReceiver () {
        SharedPreferences preferences = Application.getContext().getSharedPreferences("install_prefs", Context.MODE_PRIVATE);
        referrer = preferences.getString("referrer", "");
        // A missing key (default "") and an empty value both become null, so log skips
        // setReferrer.
        if ("".equals(referrer)) referrer = null;
    }

    @Override
    public void onActivityStart(BaseActivity activity) { }

    @Override
    public void onActivityStop(BaseActivity activity) { }

    @Override
    public void onActivityDestroy(BaseActivity activity) { }

    @Override
    public void onActivityCreate(BaseActivity activity) { }

    @Override
    public void log(AnalyticsEvent event, String identifier, Params params) {
        // The application context is set before the tracker is fetched, and this happens on every
        // call.
        EasyTracker.getInstance().setContext(Application.getContext());
        if (referrer != null) {
            EasyTracker.getTracker().setReferrer(referrer);
        }
        // The category comes from the event, and the identifier serves as both action and label.
        // The value is always 0, and params are not sent.
        EasyTracker.getTracker().sendEvent(event.getImplicitCategory(), identifier, identifier, 0l);
    }
}
