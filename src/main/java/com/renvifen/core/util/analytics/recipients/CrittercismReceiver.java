/*
 * Sends each logged identifier to Crittercism as a breadcrumb and sets the crash reporter's
 * username and metadata from stored preferences. Setup needs the calling thread to have a Looper.
 * The constructor sets up right away when the thread has one. Otherwise log retries setup on each
 * call until it runs on such a thread, and breadcrumbs are dropped until then. Lifecycle callbacks
 * do nothing.
 */
package com.renvifen.core.util.analytics.recipients;

import android.os.Looper;

import com.crittercism.app.Crittercism;
import com.renvifen.core.Application;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import org.json.JSONException;
import org.json.JSONObject;

public class CrittercismReceiver implements AnalyticsReceiver {
    private static final String TAG = CrittercismReceiver.class.getCanonicalName();
    /**
     * Becomes true once initialize has run and is never reset, so setup happens at most once per
     * receiver.
     */
    private boolean initialized;

    public CrittercismReceiver() {
        if (Looper.myLooper() == null) initialized = false;
        else {
            this.initialize();
            initialized = true;
        }
    }

    /**
     * The numeric id is sent as its decimal text, e.g. 42 becomes "42".
     */
    public static void setUserId(long userId) { Crittercism.setUsername("" + userId); }

    /**
     * Builds metadata holding user_id and name from Preferences. If a JSONException occurs,
     * whatever keys were added before it are still sent.
     */
    public static void setUserData() {
        Preferences prefs = new Preferences();
        JSONObject data = new JSONObject();
        try {
            data.accumulate("user_id", prefs.getUserId())
                .accumulate("name", prefs.getName());
        } catch (JSONException e) { }
        Crittercism.setMetadata(data);
    }

    private void initialize() {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("shouldCollectLogcat", true)
                  .accumulate("includeVersionCode", true);
        } catch (JSONException e) { /* noop */ }

        // The SDK is initialized before the username and metadata calls that follow.
        Crittercism.init(Application.getContext(), Config.CRITTERCISM_APP_ID, params);
        setUserId(new Preferences().getUserId());
        setUserData();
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
        // Deferred setup runs on the first log call made from a thread with a Looper.
        if (!initialized && Looper.myLooper() != null) {
            this.initialize();
            initialized = true;
        }

        // Only the identifier is recorded; event and params are not used.
        if (initialized) Crittercism.leaveBreadcrumb(identifier);
    }
}
