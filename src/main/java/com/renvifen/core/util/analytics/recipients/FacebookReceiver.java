/*
 * Reports payments to Facebook as purchases in US dollars. Only payment events are accepted. Even
 * these are sent only while the facebook_insights_enabled setting is on and the Facebook session
 * is authenticated. Everything else, including super properties, is dropped.
 */
package com.renvifen.core.util.analytics.recipients;

import com.facebook.appevents.AppEventsLogger;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookReceiver implements AnalyticsReceiver {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = FacebookReceiver.class.getCanonicalName();

    public FacebookReceiver() {
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // payment is the sole event type accepted.
        switch (eventType) {
            case payment:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void log(Event event) {
        switch (event.getEventType()) {
            case payment:
                // Both checks run on every payment, so turning the setting off or logging out
                // stops reporting without changing the subscription.
                if (Settings.getMutableBoolean(R.bool.facebook_insights_enabled) && FacebookHelper.getInstance().isAuthenticated()) {
                    // amountUs is treated as cents, so 499 becomes 4.99 and is logged in USD.
                    // BigDecimal.valueOf builds from the double's shortest string form, so 499 /
                    // 100.0 gives exactly 4.99 rather than a long binary expansion.
                    BigDecimal facebookPrice = BigDecimal.valueOf(((StandardEvents.Payment) event).amountUs / 100.0);
                    String token = Res.getString(R.string.facebook_client_token);
                    // A new logger is created for each purchase, bound to the application context
                    // and the client token from resources.
                    AppEventsLogger logger = AppEventsLogger.newLogger(Application.getContext(), token);
                    logger.logPurchase(facebookPrice, Currency.getInstance("USD"));
                }
                break;
        }
    }

    /**
     * No super properties are forwarded to Facebook.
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
}
