/*
 * Starts the Titan analytics SDK when constructed and then forwards every analytics event and
 * super property to it. The constructor must run before log or setSuperProperty, because those
 * reach the SDK through Analytics.getInstance and the static Tracker calls, which depend on the
 * initialize call made here. log uses a dedicated Tracker call for seven standard event types,
 * casting the event to its StandardEvents class. Every other type is sent as a named custom event
 * with the event's fields as a map.
 */
package com.renvifen.core.util.analytics.recipients;

import android.content.Context;

import com.cydero.analytics.Analytics;
import com.cydero.analytics.Logger;
import com.cydero.analytics.Settings;
import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.PartialDateInfo;
import com.renvifen.core.Res;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.dice.free.R;

import java.io.File;

/**
 * Starts the Titan SDK (com.cydero.analytics) and reports every event to it: the standard events
 * through the SDK's own tracking calls, any other event as a custom event named for the TITAN
 * recipient with the event's fields as extras. Super properties go to the SDK's profile.
 */
public class TitanReceiver implements AnalyticsReceiver {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = TitanReceiver.class.getCanonicalName();

    public TitanReceiver(final Context context) {
        // getDir creates the app-private "analytics" directory if it is missing, and the SDK's
        // settings hand it back as the buffer folder.
        final File bufferFolder = context.getDir("analytics", Context.MODE_PRIVATE);
        // The key and folder are read once here, so the Settings callbacks below return fixed
        // values.
        final String apiKey = Res.getString(R.string.TITAN_API_KEY);
        Analytics.initialize(context, new Settings() {
            @Override
            public File bufferFolder() {
                return bufferFolder;
            }

            @Override
            public String apiKey() {
                return apiKey;
            }

            @Override
            public Logger logger() {
                // Each call builds a fresh TitanLogger instead of sharing one.
                return new TitanLogger();
            }

            @Override
            public BuildType buildType() {
                // Config.DEBUG is read each time the SDK asks, to choose the debug or production
                // build type.
                return Config.DEBUG ? BuildType.DEBUG : BuildType.PRODUCTION;
            }
        });
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Returns true for every type, so no event type is filtered out here.
        return true;
    }

    @Override
    public void log(Event event) {
        // Each case below casts the event to the StandardEvents class for its type, so an event
        // carrying one of these types must be of that class or the cast throws ClassCastException.
        switch (event.getEventType()) {
            case appOpen:
                Tracker.trackAppOpen();
                break;
            case fteFlow: {
                StandardEvents.FteFlow fte = (StandardEvents.FteFlow) event;
                Tracker.trackFirstTimeExperienceFlow(fte.step, fte.complete, fte.skipped, fte.duration);
                break;
            }
            case registration: {
                StandardEvents.Registration registration = (StandardEvents.Registration) event;
                Tracker.trackRegistration(registration.email, registration.type, registration.isNew);
                break;
            }
            case levelUp: {
                StandardEvents.LevelUp levelUp = (StandardEvents.LevelUp) event;
                Tracker.trackLevelUp(levelUp.previousLevel, levelUp.level);
                break;
            }
            case payment: {
                StandardEvents.Payment payment = (StandardEvents.Payment) event;
                // The payment starts from the US amount, then the SKUs, success flag and error are
                // chained on, and the second argument is passed as null.
                Tracker.trackPayment(Tracker.withAmountUS(payment.amountUs)
                        .gameSku(payment.gameSku)
                        .storeSku(payment.storeSku)
                        .success(payment.success)
                        .error(payment.error), null);
                break;
            }
            case achievement: {
                StandardEvents.Achievement achievement = (StandardEvents.Achievement) event;
                Tracker.trackAchievement(achievement.achievementId, achievement.title, achievement.metric, null);
                break;
            }
            case connect: {
                StandardEvents.Connect connect = (StandardEvents.Connect) event;
                // A null date of birth is passed on as null instead of being converted with
                // PartialDateInfo.fromDate.
                Tracker.trackConnect(connect.connection, connect.firstName, connect.lastName, connect.gender,
                        connect.dateOfBirth != null ? PartialDateInfo.fromDate(connect.dateOfBirth) : null,
                        connect.email, connect.id);
                break;
            }
            default:
                // Any type without its own case goes out under its TITAN-specific name, with toMap
                // supplying the extras.
                Tracker.track(event.getEventType().getName(AnalyticsRecipient.TITAN), event.toMap());
                break;
        }
    }

    @Override
    public void setSuperProperty(String key, String value) {
        // Property writes go through the singleton set up by the constructor, and the long and
        // boolean overloads below do the same with their value types.
        Analytics.getInstance().getProfilePropertiesEditor().setCustomProperty(key, value);
    }

    @Override
    public void setSuperProperty(String key, long value) {
        Analytics.getInstance().getProfilePropertiesEditor().setCustomProperty(key, value);
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        Analytics.getInstance().getProfilePropertiesEditor().setCustomProperty(key, value);
    }
}
