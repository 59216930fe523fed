/*
 * Tracks a fixed set of gameplay, store and social events in Leanplum and forwards selected user
 * properties to it. log starts from the event's Leanplum name and its string property map. It
 * renames some events or property keys before calling Leanplum.track. setSuperProperty passes a
 * key to Plum only when it matches the Leanplum form of one of eleven SuperProperties.
 */
package com.renvifen.core.util.analytics.recipients;

import com.leanplum.Leanplum;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.SuperProperty;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.util.Map;

public class LeanplumReceiver implements AnalyticsReceiver {

    public LeanplumReceiver() {

    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Types listed here are tracked; all others are refused.
        switch (eventType) {
            case fteFlow:
            case payment:
            case achievement:
            case levelUp:
            case tournamentEnter:
            case pvpGameStarted:
            case leftStoreWithoutPurchasing:
            case awardClaimed:
            case gameEnded:
            case appActive:
            case fastplayEnter:
            case insufficientCurrencyForAction:
            case turnSubmitted:
            case tutorialTestEnrolled:
            case inventoryItemUsed:
            case facebookUpsalePrompt:
            case facebookConnectedRewardsReceived:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void log(Event event) {
        // Defaults used by every type the switch below leaves alone, such as gameEnded.
        String name = event.getEventType().getName(AnalyticsRecipient.LEANPLUM);
        Map<String, String> props = event.toStringMap();

        switch (event.getEventType()) {
            case fteFlow:
                // Incomplete FTE flows return without tracking; only completion is sent, as
                // fte_complete.
                if (((StandardEvents.FteFlow) event).complete) {
                    name = "fte_complete";
                } else {
                    return;
                }
                break;
            case payment:
                name = "purchase_credited";
                // Only the key is renamed and the value stays the same: {amount_us=499} becomes
                // {price_in_cents=499}.
                swapKey(props, "amount_us", "price_in_cents");
                break;
            case achievement:
                name = "achievement_claimed";
                break;
            case levelUp:
                // levelUp keeps its default name, but its level key becomes level_reached.
                swapKey(props, "level", "level_reached");
                break;
            case tournamentEnter:
                // cost_quantity is renamed to cost, and the event name stays the default.
                swapKey(props, "cost_quantity", "cost");
                break;
        }

        Leanplum.track(name, props);
    }

    @Override
    public void setSuperProperty(String key, String value) {
        if (shouldSetSuperProperty(key)) {
            Plum.setProperty(key, value);
        }
    }

    @Override
    public void setSuperProperty(String key, long value) {
        if (shouldSetSuperProperty(key)) {
            Plum.setProperty(key, value);
        }
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        if (shouldSetSuperProperty(key)) {
            Plum.setProperty(key, value);
        }
    }

    /**
     * A key passes only if it equals the Leanplum key of one of the eleven SuperProperties listed;
     * all three setters ignore any other key.
     */
    private boolean shouldSetSuperProperty(String key) {
        return equals(SuperProperties.store, key)
                || equals(SuperProperties.isGuest, key)
                || equals(SuperProperties.adsEnabled, key)
                || equals(SuperProperties.utcOffset, key)
                || equals(SuperProperties.email, key)
                || equals(SuperProperties.performanceTestWastedBytes, key)
                || equals(SuperProperties.performanceTestLaunchDelay, key)
                || equals(SuperProperties.bonusRollBalance, key)
                || equals(SuperProperties.diamondBalance, key)
                || equals(SuperProperties.userName, key)
                || equals(SuperProperties.fbConnected, key);
    }

    /**
     * Private two-argument helper that does not override Object.equals; it compares the property's
     * LEANPLUM key with the reported key.
     */
    private boolean equals(SuperProperty key, String analyticsReportedSuperKey) {
        return key.getKey(AnalyticsRecipient.LEANPLUM).equals(analyticsReportedSuperKey);
    }

    /**
     * Moves the value under oldKey to newKey. put runs before remove so the value is read first.
     * If oldKey is absent, get yields null and that null is put under newKey. If both keys are
     * equal, the final remove deletes the entry.
     */
    private static <T> void swapKey(Map<String, T> map, String oldKey, String newKey) {
        map.put(newKey, map.get(oldKey));
        map.remove(oldKey);
    }
}
