/*
 * Maps short action names such as "home.VIEW" to activity classes and builds explicit Intents for
 * them. A caller creates a Builder with the action name, adds extras and analytics events, then
 * calls toIntent: it resolves the class, sets it as the component, uses the name as the action,
 * adds clear-top flags for home destinations and attaches any queued events. resolve consults the
 * tablet map first on large tablets and the default map otherwise. Both maps and the
 * CURRENCY_STORE preset are filled in static initializers, and the preset reads Application's
 * context, so this class must not load before Application.onCreate has set its instance.
 */
package com.renvifen.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.chat.ChatActivity;
import com.renvifen.core.community.activities.CommunityEventActivity;
import com.renvifen.core.community.activities.CommunityEventLeaderboardsActivity;
import com.renvifen.core.dicemaster.DiceMasterTowerActivity;
import com.renvifen.core.dicemaster.activities.DmsSeasonLeaderboardsActivity;
import com.renvifen.core.dicemaster.submenu.DmsSubmenuActivity;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.invite.InviteActivity;
import com.renvifen.core.lobby.ui.LobbyActivity;
import com.renvifen.core.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.rankedplay.activity.RankedPlayHubActivity;
import com.renvifen.core.rankedplay.activity.RankedPlayLeaderboardsActivity;
import com.renvifen.core.settings.BlockedUserActivity;
import com.renvifen.core.settings.SettingsActivity;
import com.renvifen.core.sitandgo.ui.SngPostTournamentActivity;
import com.renvifen.core.sitandgo.ui.SngTournamentInfoActivity;
import com.renvifen.core.sitandgo.ui.SngTournamentLeaderboardsActivity;
import com.renvifen.core.social.aid.AidInboxActivity;
import com.renvifen.core.splash.LandscapeSplashActivity;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.stats.ui.StatsAndHeadToHeadActivity;
import com.renvifen.core.stats.ui.StatsAndRivalsActivity;
import com.renvifen.core.stats.ui.StatsStandaloneActivity;
import com.renvifen.core.store.StoreTabbedActivity;
import com.renvifen.core.tournaments.activities.PostTournamentActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;
import com.renvifen.core.tournaments.activities.TournamentLeaderboardsActivity;
import com.renvifen.core.tournaments.activities.TournamentSeasonLeaderboardsActivity;
import com.renvifen.core.tournaments.submenu.TournamentSubmenuActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.tutorial.TutorialActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Intents {
    /**
     * Collects extras on one Intent created in the constructor; every add returns this for
     * chaining. Analytics events are kept in a separate list until toIntent.
     */
    public static class Builder {
        private final String actionSuffix;
        private final Intent intent;
        /**
         * Each element is both an Event and a Parcelable, so toIntent can put the list into the
         * Intent as a Parcelable ArrayList extra.
         */
        private final ArrayList<Parcelable> analyticsEvents = new ArrayList<Parcelable>();

        /**
         * The suffix serves as the lookup key in both maps and, unchanged, as the Intent's action.
         */
        public Builder(String actionSuffix) {
            this.actionSuffix = actionSuffix;
            this.intent = new Intent();
        }

        /**
         * Each overload goes to the matching Intent.putExtra; adding the same field name again
         * replaces the earlier value.
         */
        public Builder add(String fieldName, String string) {
            intent.putExtra(fieldName, string);
            return this;
        }

        public Builder add(String fieldName, Parcelable[] parcelables) {
            intent.putExtra(fieldName, parcelables);
            return this;
        }

        public Builder add(String fieldName, int anInt) {
            intent.putExtra(fieldName, anInt);
            return this;
        }

        /**
         * A boxed primitive with no overload of its own, like the boolean in CURRENCY_STORE, ends
         * up here and is stored as a Serializable extra.
         */
        public Builder add(String fieldName, Serializable serializable) {
            intent.putExtra(fieldName, serializable);
            return this;
        }

        /**
         * The intersection bound rejects at compile time any event that isn't Parcelable.
         */
        public <T extends Event & Parcelable> Builder add(T fireableAnalyticsEvent) {
            analyticsEvents.add(fireableAnalyticsEvent);
            return this;
        }

        /**
         * Changes and returns the builder's one Intent rather than a copy, so repeated calls on
         * the same builder return the same object. The suffix must be a key in one of the maps;
         * otherwise resolve returns null.
         */
        public Intent toIntent() {
            Class<? extends Activity> clazz = resolve();
            // Explicit component in the app's own package; the action set below doesn't affect
            // which activity starts.
            intent.setComponent(new ComponentName(Application.getContext(), clazz));

            intent.setAction(actionSuffix);

            // For example, on a phone "home.VIEW" resolves to HomeActivity and gets the flags
            // through the second test; on a large tablet most suffixes, such as "chat.VIEW",
            // resolve to HomeTabletActivity and get them through the first.
            if (HomeTabletActivity.class.equals(clazz) || actionSuffix.equals("home.VIEW")) {
                // If the resolved destination is our wrapper tablet activity, ensure that all
                // previous tasks get stomped on.
                // Also do the same if the target activity is the root activity of this application.

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // An Intent built without events carries no such extra.
            if (!analyticsEvents.isEmpty()) {
                intent.putParcelableArrayListExtra("com.renvifen.core.analytics.notificationfireable", analyticsEvents);
            }

            return intent;
        }

        // Tablet mapping takes precedence on large tablets; falls back to the default mapping.
        public Class<? extends Activity> resolve() {
            Class<? extends Activity> clazz = null;
            // For example, "settings.VIEW" gives SettingsActivity everywhere; "chat.VIEW" gives
            // HomeTabletActivity on a large tablet and ChatActivity elsewhere; an unknown suffix
            // gets null from both maps.
            if (Config.isLargeTablet()) {
                clazz = TABLET_RESOLUTION_MAP.get(actionSuffix);
            }
            if (clazz == null) {
                clazz = RESOLUTION_MAP.get(actionSuffix);
            }

            return clazz;
        }
    }

    /**
     * Keys must match actionSuffix exactly, including case; "DmsSeasonLeaderboards.VIEW" starts
     * with a capital, unlike the others.
     */
    private static final Map<String, Class<? extends Activity>> RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
    /**
     * Final and assigned in the second static block, which runs after the first because static
     * initializers execute in source order.
     */
    private static final Map<String, Class<? extends Activity>> TABLET_RESOLUTION_MAP;

    static { // Initialize RESOLUTION_MAP.
        // "home.VIEW" is the one suffix that toIntent always flags with clear-top and single-top,
        // even though here it resolves to HomeActivity.
        RESOLUTION_MAP.put("home.VIEW", HomeActivity.class);
        RESOLUTION_MAP.put("newGameMenu.VIEW", NewGameMenuActivity.class);
        RESOLUTION_MAP.put("game.VIEW", GameActivity.class);
        RESOLUTION_MAP.put("invite.VIEW", InviteActivity.class);
        RESOLUTION_MAP.put("settings.VIEW", SettingsActivity.class);
        RESOLUTION_MAP.put("blockedUsers.VIEW", BlockedUserActivity.class);
        RESOLUTION_MAP.put("statsAndHeadToHead.VIEW", StatsAndHeadToHeadActivity.class);
        RESOLUTION_MAP.put("statsAndRivals.VIEW", StatsAndRivalsActivity.class);
        RESOLUTION_MAP.put("statsStandalone.VIEW", StatsStandaloneActivity.class);
        RESOLUTION_MAP.put("tutorial.VIEW", TutorialActivity.class);
        RESOLUTION_MAP.put("store.tabbed.VIEW", StoreTabbedActivity.class);
        RESOLUTION_MAP.put("chat.VIEW", ChatActivity.class);
        // On large tablets this entry is overridden by the tablet map, depending on IS_LANDSCAPE.
        RESOLUTION_MAP.put("splash.VIEW", SplashActivity.class);
        RESOLUTION_MAP.put("tournamentInfo.VIEW", TournamentInfoActivity.class);
        RESOLUTION_MAP.put("tournamentSubmenu.VIEW", TournamentSubmenuActivity.class);
        RESOLUTION_MAP.put("postGame.VIEW", PostTournamentActivity.class);
        RESOLUTION_MAP.put("achievements.VIEW", AwardsActivity.class);
        RESOLUTION_MAP.put("aidInbox.VIEW", AidInboxActivity.class);
        RESOLUTION_MAP.put("tournamentLeaderboards.VIEW", TournamentLeaderboardsActivity.class);
        RESOLUTION_MAP.put("tournamentSeasonLeaderboards.VIEW", TournamentSeasonLeaderboardsActivity.class);
        RESOLUTION_MAP.put("DmsSeasonLeaderboards.VIEW", DmsSeasonLeaderboardsActivity.class);
        RESOLUTION_MAP.put("diceMasterTower.VIEW", DiceMasterTowerActivity.class);
        RESOLUTION_MAP.put("dmsSubmenu.VIEW", DmsSubmenuActivity.class);
        RESOLUTION_MAP.put("eventLobby.VIEW", LobbyActivity.class);
        RESOLUTION_MAP.put("postSngGame.VIEW", SngPostTournamentActivity.class);
        RESOLUTION_MAP.put("sngTournamentLeaderboards.VIEW", SngTournamentLeaderboardsActivity.class);
        RESOLUTION_MAP.put("sngTournamentInfo.VIEW", SngTournamentInfoActivity.class);
        RESOLUTION_MAP.put("communityEvent.VIEW", CommunityEventActivity.class);
        RESOLUTION_MAP.put("communityEventLeaderboards.VIEW", CommunityEventLeaderboardsActivity.class);
        RESOLUTION_MAP.put("rankedPlayHub.VIEW", RankedPlayHubActivity.class);
        RESOLUTION_MAP.put("rankedPlayLeaderboards.VIEW", RankedPlayLeaderboardsActivity.class);
    }

    static {
        TABLET_RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
        // Most entries route to HomeTabletActivity; only "settings.VIEW" and "splash.VIEW" map
        // elsewhere.
        TABLET_RESOLUTION_MAP.put("home.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("newGameMenu.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("game.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("invite.VIEW", HomeTabletActivity.class);
        // Settings keeps its own activity on tablets too, so it doesn't get the clear-top flags
        // that HomeTabletActivity destinations receive.
        TABLET_RESOLUTION_MAP.put("settings.VIEW", SettingsActivity.class);
        TABLET_RESOLUTION_MAP.put("blockedUsers.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("statsAndHeadToHead.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("statsAndRivals.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("statsStandalone.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tutorial.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("store.tabbed.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("chat.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentInfo.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentSubmenu.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentLeaderboards.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentSeasonLeaderboards.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("DmsSeasonLeaderboards.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("postGame.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("achievements.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("aidInbox.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("diceMasterTower.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("dmsSubmenu.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("eventLobby.VIEW", HomeTabletActivity.class);
        // Landscape splash by default; the IS_LANDSCAPE check below overwrites this entry, so this
        // put must stay before it.
        TABLET_RESOLUTION_MAP.put("splash.VIEW", LandscapeSplashActivity.class);
        TABLET_RESOLUTION_MAP.put("sngTournamentLeaderboards.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("sngTournamentInfo.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("communityEvent.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("communityEventLeaderboards.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("rankedPlayHub.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("rankedPlayLeaderboards.VIEW", HomeTabletActivity.class);

        // HashMap.put replaces the earlier value, so a portrait build ends up with SplashActivity
        // for "splash.VIEW" on every device.
        if (!Config.IS_LANDSCAPE) {
            // Non-landscape builds use the default portrait splash on tablets too.
            TABLET_RESOLUTION_MAP.put("splash.VIEW", SplashActivity.class);
        }

        // Placed after the splash override but unrelated to it; the order of puts only matters
        // when keys repeat.
        TABLET_RESOLUTION_MAP.put("postSngGame.VIEW", HomeTabletActivity.class);
    }

    /**
     * Preset that opens the tabbed store with the extra-currency header, filtered to the
     * BonusRolls and Coins categories. The header string is read during class initialization, and
     * this static builder's single Intent is shared by every caller of CURRENCY_STORE.toIntent().
     */
    public static final Builder CURRENCY_STORE = new Builder("store.tabbed.VIEW")
            .add("store.header.text", Application.getContext().getString(R.string.fragment_store_fast_track_purchase_extra_currency))
            .add("store.commodity.extra.filter", true)
            .add("store.commodity.extra.filter.commoditycategorykey", new Parcelable[] {CommodityCategoryKey.BonusRolls, CommodityCategoryKey.Coins});

    /**
     * Returns false for a null intent or a null action. Matching uses endsWith, so
     * "store.tabbed.VIEW" matches both "tabbed.VIEW" and the full name, and a bare "VIEW" matches
     * every action built here.
     */
    public static boolean isTargetAction(Intent intent, String actionSuffix) {
        return intent != null && intent.getAction() != null && intent.getAction().endsWith(actionSuffix);
    }

    /**
     *
     * @param intent
     * @return the Action string of the given {@link Intent}.
     */
    public static String getActionForIntent(Intent intent) {
        return intent.getAction();
    }
}
