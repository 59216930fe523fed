/*
 * Fans analytics events and user-level properties out to a fixed set of receivers, each keyed by a
 * recipient enum value. The constructor fills the receiver map and then subscribes the instance to
 * the application event bus. Inventory changes and game-list updates arrive through the
 * onEventAsync handlers, which refresh balance properties or log a summary event through the same
 * log and setProperty paths. setUserProperties copies identity and settings from Preferences into
 * every receiver and into monitoring attributes.
 */
package com.renvifen.core.util.analytics;

import android.content.Context;
import android.os.Handler;

import com.android.internal.util.Predicate;
import com.newrelic.agent.android.NewRelic;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.recipients.AdjustReceiver;
import com.renvifen.core.util.analytics.recipients.FacebookReceiver;
import com.renvifen.core.util.analytics.recipients.HasOffersReceiver;
import com.renvifen.core.util.analytics.recipients.LeanplumReceiver;
import com.renvifen.core.util.analytics.recipients.MoPubReceiver;
import com.renvifen.core.util.analytics.recipients.TitanReceiver;
import com.renvifen.core.util.analytics.recipients.RenviFenReceiver;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    /**
     * Filled once in the constructor and only read after that; a recipient with no entry here
     * never receives events.
     */
    private final Map<AnalyticsRecipient, AnalyticsReceiver> RECEIVER_MAP = new HashMap<>();

    public Analytics(Context context) {
        RECEIVER_MAP.put(AnalyticsRecipient.HASOFFERS, new HasOffersReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.MOPUB, new MoPubReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.RENVIFEN, new RenviFenReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.FACEBOOK, new FacebookReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.ADJUST, new AdjustReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.TITAN, new TitanReceiver(context));
        RECEIVER_MAP.put(AnalyticsRecipient.LEANPLUM, new LeanplumReceiver());

        // Subscription comes last, so no handler can run before every receiver is in the map.
        registerForEvents();
    }

    public void log(Event event) {
        // Events are delivered in the enum's declaration order rather than the map's, and each
        // receiver chooses by event type whether it wants the event.
        for (AnalyticsRecipient recipient : AnalyticsRecipient.values()) {
            AnalyticsReceiver receiver = RECEIVER_MAP.get(recipient);
            if (receiver != null) {
                if (receiver.isSubscribedToEventType(event.getEventType())) {
                    receiver.log(event);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void log(Throwable error) {

    }

    public void setProperty(SuperProperty superProperty, String propertyValue) {
        String key;
        // Each receiver gets the property under its own key name from SuperProperty.getKey. The
        // HashMap has no fixed iteration order, so the receivers are updated in no set order.
        for (Map.Entry<AnalyticsRecipient, AnalyticsReceiver> entry : RECEIVER_MAP.entrySet()) {
            key = superProperty.getKey(entry.getKey());
            entry.getValue().setSuperProperty(key, propertyValue);
        }
    }

    public void setProperty(SuperProperty superProperty, boolean propertyValue) {
        String key;
        for (Map.Entry<AnalyticsRecipient, AnalyticsReceiver> entry : RECEIVER_MAP.entrySet()) {
            key = superProperty.getKey(entry.getKey());
            entry.getValue().setSuperProperty(key, propertyValue);
        }
    }

    public void setProperty(SuperProperty superProperty, long propertyValue) {
        String key;
        for (Map.Entry<AnalyticsRecipient, AnalyticsReceiver> entry : RECEIVER_MAP.entrySet()) {
            key = superProperty.getKey(entry.getKey());
            entry.getValue().setSuperProperty(key, propertyValue);
        }
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private Handler handler = new Handler();

    /**
     * Any inventory event, whatever it carries, refreshes all four values from the current
     * inventory and ad state.
     */
    public void onEventAsync(InventoryEvent event) {
        setProperty(SuperProperties.xp, InventoryManager.getQuantity(CommodityKey.Stars));
        setProperty(SuperProperties.bonusRollBalance, InventoryManager.getQuantity(CommodityKey.BonusRolls));
        setProperty(SuperProperties.diamondBalance, InventoryManager.getQuantity(CommodityKey.DiamondDice));
        setProperty(SuperProperties.adsEnabled, AdManager.adsEnabled());
    }

    public void onEventAsync(GameListUpdatedEvent event) {
        List<DiceGameSummary> games = GameManager.getSummaries();
        // Counts only non-local, non-null games in three groups: ordinary games on your turn,
        // ordinary games on their turn, and tournament games on your turn. Tournament games on the
        // other player's turn are not counted.
        List<DiceGameSummary> yourTurnPvpGames = FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary game) {
                return game != null && !game.isLocal() && !game.isTournament() && game.isYourTurn();
            }
        },
                games);

        List<DiceGameSummary> theirTurnPvpGames = FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary game) {
                return game != null && !game.isLocal() && !game.isTournament() && game.isTheirTurn();
            }
        },
                games);

        List<DiceGameSummary> yourTurnTournamentGames = FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary game) {
                return game != null && !game.isLocal() && game.isTournament() && game.isYourTurn();
            }
        },
                games);

        log(new DiceEvents.GamesListUpdated(yourTurnPvpGames.size(), theirTurnPvpGames.size(), yourTurnTournamentGames.size()));
    }

    public void setUserProperties(Preferences prefs) {
        setProperty(SuperProperties.userId, prefs.getUserId());
        setProperty(SuperProperties.userName, prefs.getName());
        setProperty(SuperProperties.email, prefs.getEmail());
        setProperty(SuperProperties.utcOffset, Preferences.getUtcOffset());
        // The same user data is also copied into the monitoring agent's attributes.
        setNewRelicInfo(prefs);
    }

    public static void setNewRelicInfo(Preferences prefs) {
        NewRelic.setAttribute("user_identifier", String.valueOf(prefs.getUserId()));
        NewRelic.setAttribute("user_name", prefs.getName());
        NewRelic.setAttribute("user_email", prefs.getEmail());
        NewRelic.setAttribute("titan_token", com.cydero.analytics.Analytics.getInstance().getDeviceToken());
        // Any host other than PREVIEW or STAGING falls through the switch and is reported as
        // "Prod".
        String environment = "Prod";

        switch (Preferences.getHost()) {
            case PREVIEW:
                environment = "Preview";
                break;
            case STAGING:
                environment = "Staging";
                break;
        }
        NewRelic.setAttribute("environment", environment);
    }
}
