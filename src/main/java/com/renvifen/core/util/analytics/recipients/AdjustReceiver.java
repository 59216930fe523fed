/*
 * Forwards registration and attributed-install events to the Adjust SDK and keeps Adjust's session
 * state in step with the activity lifecycle. The constructor configures Adjust from string
 * resources and registers the receiver for lifecycle callbacks. If an activity is already current,
 * it resumes at once. A registration produces two Adjust events, each decorated with device data
 * by addSystemProps, and an attributed install is handed to Adjust's referrer receiver. Super
 * properties are ignored.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustReferrerReceiver;
import com.adjust.sdk.LogLevel;
import com.cydero.analytics.Analytics;
import com.renvifen.core.Res;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.dice.free.R;

public class AdjustReceiver implements Application.ActivityLifecycleCallbacks, AnalyticsReceiver {
    /**
     * All setup happens in the constructor, so building this receiver changes global state in the
     * Adjust SDK and in the Application's callback list.
     */
    public AdjustReceiver() {
        AdjustConfig config = new AdjustConfig(com.renvifen.core.Application.getInstance(), Res.getString(R.string.adjust_app_id), Res.getString(R.string.ADJUST_ENVIRONMENT));
        // LogLevel.valueOf throws IllegalArgumentException unless the upper-cased ADJUST_LOGGING
        // resource matches a LogLevel constant name exactly.
        config.setLogLevel(LogLevel.valueOf(Res.getString(R.string.ADJUST_LOGGING).toUpperCase()));
        Adjust.onCreate(config);
        com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
        // Registration only reports later lifecycle changes, so an activity that is already in
        // front is resumed by hand; without this Adjust would see no active session until the next
        // resume.
        if (com.renvifen.core.Application.getInstance().getCurrentActivity() != null) {
            onActivityResumed(com.renvifen.core.Application.getInstance().getCurrentActivity());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Paired with onPause below, so Adjust knows when the app enters and leaves the
        // foreground.
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Only registration and attributedInstall are accepted; log has no branch for any other
        // type.
        switch (eventType) {
            case registration:
                return true;
            case attributedInstall:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void log(Event event) {
        switch (event.getEventType()) {
            case registration:
                // First event: the props token, carrying only the system properties.
                AdjustEvent adjustEvent = new AdjustEvent(com.renvifen.core.Application.getContext().getString(R.string.adjust_setprops_event_token));
                adjustEvent = addSystemProps(adjustEvent);
                Adjust.trackEvent(adjustEvent);

                // Second event: the user-id token, with the same properties plus user_id read from
                // Preferences at send time.
                adjustEvent = new AdjustEvent(com.renvifen.core.Application.getContext().getString(R.string.adjust_setuserid_event_token));
                adjustEvent = addSystemProps(adjustEvent);
                adjustEvent.addCallbackParameter("user_id", String.valueOf(Preferences.getInstance().getUserId()));
                Adjust.trackEvent(adjustEvent);
                break;
            // The cast requires events of this type to be OtherEvents.AttributedInstall instances;
            // any other Event class would throw ClassCastException.
            case attributedInstall:
                // Forward the attributed install intent to Adjust's referrer receiver
                new AdjustReferrerReceiver().onReceive(((OtherEvents.AttributedInstall) event).context, ((OtherEvents.AttributedInstall) event).intent);
                break;
        }
    }

    /**
     * Super properties are not sent to Adjust, and all three overloads do nothing.
     */
    @Override
    public void setSuperProperty(String key, String value) {
    }

    @Override
    public void setSuperProperty(String key, long value) {
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
    }

    /**
     * Adds device and app callback parameters to event and returns that same instance, so callers
     * may reassign it or chain the call.
     */
    public static AdjustEvent addSystemProps(AdjustEvent event) {
        event.addCallbackParameter("app_version", Preferences.getAppVersion());
        event.addCallbackParameter("device_brand", Preferences.getDeviceBrand());
        event.addCallbackParameter("device_model", Preferences.getDeviceModel());
        event.addCallbackParameter("language", Preferences.getLanguage());
        event.addCallbackParameter("mac_address", Preferences.getMac());
        event.addCallbackParameter("os", "android");
        event.addCallbackParameter("os_version", Preferences.getOSVersion());
        event.addCallbackParameter("package_name", Preferences.getPackageName());
        event.addCallbackParameter("serial", Preferences.getSerialNumber());
        event.addCallbackParameter("device_id", Preferences.getDeviceId());
        event.addCallbackParameter("device_carrier", Preferences.getCarrierName());

        // device_token is added only when the analytics layer already holds one; a null token
        // leaves the key out rather than sending null.
        String deviceToken = Analytics.getInstance().getDeviceToken();
        if (deviceToken != null) {
            event.addCallbackParameter("device_token", deviceToken);
        }

        return event;
    }

}
