/*
 * Sends analytics events to Flurry and ties Flurry sessions to activity start and stop. Each
 * onActivityStart opens a session with the configured key, then enables HTTPS and coarse-accuracy
 * location reporting; onActivityStop ends that session.
 */
package com.renvifen.core.util.analytics.recipients;

import android.location.Criteria;

import com.flurry.android.FlurryAgent;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

public class FlurryReceiver implements AnalyticsReceiver {
    private static final String TAG = FlurryReceiver.class.getCanonicalName();

    @Override
    public void onActivityStart(BaseActivity activity) {
        // These settings are applied again on every activity start, not once per process.
        FlurryAgent.onStartSession(activity, Config.FLURRY_KEY);
        FlurryAgent.setUseHttps(true);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        FlurryAgent.setLocationCriteria(criteria);
        FlurryAgent.setReportLocation(true);
    }

    @Override
    public void onActivityStop(BaseActivity activity) {
        FlurryAgent.onEndSession(activity);
    }

    @Override
    public void onActivityDestroy(BaseActivity activity) { /* do nothing */ }

    @Override
    public void onActivityCreate(BaseActivity activity) { /* do nothing */ }

    @Override
    public void log(AnalyticsEvent event, String identifier, Params params) {
        // With null params, only the identifier is logged. Otherwise the params are converted to a
        // map and sent along with it.
        if (params == null) FlurryAgent.logEvent(identifier);
        else FlurryAgent.logEvent(identifier, params.toMap());
    }

}
