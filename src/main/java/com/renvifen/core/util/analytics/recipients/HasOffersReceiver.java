/*
 * Sends install attribution, sessions and milestone actions to the MobileAppTracker SDK. The
 * constructor initializes the shared tracker, starts a background lookup of the advertising id,
 * and registers for lifecycle callbacks. As a result, each resumed activity measures a session.
 * log first tags the tracker with the stored user id. It then sends the event to a milestone
 * helper, to the SDK's Tracker receiver, or to a named action. The milestone helpers read
 * LimitedEvent counters and measure only at fixed counts.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;
import com.mobileapptracker.Tracker;
import com.cydero.analytics.Analytics;
import com.cydero.analytics.DeviceTokenListener;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.io.IOException;

public class HasOffersReceiver implements Application.ActivityLifecycleCallbacks, AnalyticsReceiver {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = HasOffersReceiver.class.getCanonicalName();

    /**
     * Tracker obtained from MobileAppTracker after init; used by every method here and by the
     * background id thread.
     */
    private MobileAppTracker tracker;

    public HasOffersReceiver() {
        MobileAppTracker.init(com.renvifen.core.Application.getContext(), Config.HASOFFERS_ADVERTISER_ID, Config.HASOFFERS_KEY);
        tracker = MobileAppTracker.getInstance();
        tracker.setDebugMode(Config.DEBUG);
        // Amazon store builds report the package name with an .amazon suffix, so a package P is
        // reported as P.amazon.
        tracker.setPackageName(Config.STORE == Enums.Store.AmazonMarketplace ?
                com.renvifen.core.Application.getContext().getPackageName() + ".amazon" :
                com.renvifen.core.Application.getContext().getPackageName());

        // The advertising-id lookup blocks and may not run on the main thread, so it runs on a new
        // thread; the constructor returns before any id is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(com.renvifen.core.Application.getContext());
                    tracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                } catch (IOException | NullPointerException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    // When Play services or the id lookup fails in one of the caught ways, the
                    // Android id is set instead, so the device is still identified.
                    tracker.setAndroidId(Settings.Secure.getString(com.renvifen.core.Application.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        }).start();

        com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Only attributedInstall passes this check.
        switch (eventType) {
            case attributedInstall:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void log(Event event) {
        // Every logged event first sets the tracker's user id from Preferences; values of -1 or
        // lower are skipped.
        long userId = Preferences.getInstance().getUserId();
        if (userId > -1) {
            tracker.setUserId(userId + "");
        }

        switch (event.getEventType()) {
            case appOpen:
                recordAppOpen();
                break;
            case turnSubmitted:
                recordPlay();
                break;
            case gameOver:
                recordCompletedGame();
                break;
            // No break follows, so after the install intent reaches the SDK's Tracker, the event
            // also falls through to default and is measured as an action under its HASOFFERS name.
            case attributedInstall:
                new Tracker().onReceive(((OtherEvents.AttributedInstall) event).context, ((OtherEvents.AttributedInstall) event).intent);
            default:
                // Any other type is measured as an action named by its HASOFFERS override or its
                // generic name.
                log(event.getEventType().getName(AnalyticsRecipient.HASOFFERS));
                break;
        }
    }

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
     * Private overload that takes a plain action name; it differs from log(Event) by parameter
     * type.
     */
    private void log(String action) {
        tracker.measureAction(action);
    }

    private void recordPlay() {
        // occur is called on every turn, and its returned state decides the outcome:
        // first_move_played is measured only when that count equals 1.
        LimitedEvent.State state = LimitedEvent.occur("GAME_play");
        if (state.getCount() == 1) {
            tracker.measureAction("first_move_played");
        }
    }

    private void recordCompletedGame() {
        // Milestones are 1, 5, 25 and 100; %03d zero-pads to three digits, so 5 gives
        // games_completed_005 and 100 gives games_completed_100, and any other count sends
        // nothing.
        int count = LimitedEvent.getCount("GAME_COMPLETED");
        switch (count) {
            case 1:
            case 5:
            case 25:
            case 100:
                tracker.measureAction(String.format("games_completed_%03d", count));
        }
    }

    private void recordAppOpen() {
        // Milestones start at 2, not 1: counts 2, 5, 25 and 100 produce app_opens_002,
        // app_opens_005, app_opens_025 and app_opens_100, and any other count is ignored.
        int count = LimitedEvent.getCount("has_offers_app_open");
        switch (count) {
            case 2:
            case 5:
            case 25:
            case 100:
                tracker.measureAction(String.format("app_opens_%03d", count));
                break;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Each resume fetches the device token asynchronously. On success the token replaces the
        // user id set in log before the session is measured. On failure the session is measured
        // without changing the id.
        Analytics.getInstance().getDeviceToken(new DeviceTokenListener() {
            @Override
            public void onDeviceTokenRetrieved(String deviceToken) {
                tracker.setUserId(deviceToken);
                tracker.measureSession();
            }

            @Override
            public void onDeviceTokenFailed(Throwable e) {
                tracker.measureSession();
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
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
}
