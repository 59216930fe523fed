/*
 * Forwards analytics events to Mixpanel as tracked events with JSON properties, and registers
 * super properties that Mixpanel attaches to later events. The API instance is obtained during
 * field initialization, before the constructor body runs. The constructor identifies the stored
 * user for events and people profiles and records two guest flags. log skips GAME_play for the
 * Dice game and stamps a registration date on LOGIN_create_success. It then tracks the event with
 * params as JSON, or an empty object when params is null. Queued data is flushed whenever an
 * activity is destroyed.
 */
package com.renvifen.core.util.analytics.recipients;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelReceiver implements AnalyticsReceiver {
    private static final String TAG = MixpanelReceiver.class.getCanonicalName();
    private MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(Application.getContext(), Config.MIXPANEL_KEY);

    public MixpanelReceiver() {
        long userId = new Preferences().getUserId();

        // A zero id is treated as no stored user, and both identify calls are skipped.
        if (userId != 0) {
            mixpanelAPI.identify("" + userId);
            MixpanelAPI.People people = mixpanelAPI.getPeople();
            people.identify("" + userId);
        }

        setSuperProperty("_guestUser", Preferences.getBoolean("guest_mode"));
        // _guestName holds the name_auto_generated flag, not a name.
        setSuperProperty("_guestName", Preferences.getBoolean("name_auto_generated"));

    }

    @Override
    public void onActivityStart(BaseActivity activity) { }

    @Override
    public void onActivityStop(BaseActivity activity) { }

    @Override
    public void onActivityDestroy(BaseActivity activity) {
        // Sends queued events each time any activity is destroyed, not only the last one.
        mixpanelAPI.flush();
    }

    @Override
    public void onActivityCreate(BaseActivity activity) { }

    @Override
    public void log(AnalyticsEvent event, String identifier, Params params) {

        // Returns before anything is tracked, so this event is never sent for that game.
        if (Config.GAME == Enums.Games.DICE && event == Analytics.GAME_play) {
            GameContext.getInstance().log().d(TAG , "Skipping RoundEnd for Dice");
            return;
        }

        // The super property is registered before track below, so this login event already carries
        // _dateRegistered.
        if (event == Analytics.LOGIN_create_success) {
            this.setSuperProperty("_dateRegistered", new Date());
        }

        // Null params become an empty JSON object, {}. Both branches log the payload at verbose
        // level before tracking.
        if (params == null) {
            JSONObject json = new JSONObject();
            GameContext.getInstance().log().v(TAG, "Event: " + identifier + "; Params: " + json.toString());
            mixpanelAPI.track(identifier, json);
        }
        else {
            JSONObject json = params.toJson();
            GameContext.getInstance().log().v(TAG, "Event: " + identifier + "; Params: " + json.toString());
            mixpanelAPI.track(identifier, json);
        }

    }

    /**
     * Each overload registers a one-key object; registering the same name again replaces the
     * earlier value.
     */
    public void setSuperProperty(String name, String value) {
            try {
                mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(name, value));
            } catch (JSONException e) {
                GameContext.getInstance().log().e(TAG, "Exception setting superproperty");
            }
    }

    public void setSuperProperty(String name, boolean value) {
        try {
            mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(name, value));
        } catch (JSONException e) {
            GameContext.getInstance().log().e(TAG, "Exception setting superproperty");
        }
    }

    //Sends dates to mixpanel formatted as 'yyyy-MM-dd'T'HH:mm:ss'
    public void setSuperProperty(String name, Date date) {
        // A new formatter is built on each call. The output uses the device's default time zone
        // and includes no zone offset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            String dateString = formatter.format(date);
            mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(name, dateString));
        } catch (JSONException e) {
            GameContext.getInstance().log().e(TAG, "Exception setting superproperty");
        }
    }
}
