/*
 * Decides whether an interstitial may appear for a game and whether banners are still muted. Each
 * limit comes from the static fields bound to Leanplum variables when those are loaded and not
 * overridden by a Settings flag; otherwise it comes from Settings resources. shouldShowAd requires
 * ads to be enabled, the post-link interstitial mute window to have passed, an online game, and a
 * turn listed for that game's mode. Turn lists are comma-separated strings, and the device
 * player's turn count is compared against them as text.
 */
package com.cydero.ads.logging;

import com.renvifen.core.ads.AdManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Determines whether ads should be shown, based on the ad manager's
 * enabled state, current game state, and Settings values.
 */
public class AdVisibilityManager {

    /**
     * Each list is a comma-separated set of turn numbers such as "3,6, 9". A null value falls back
     * to the matching Settings string.
     */
    @com.leanplum.annotations.Variable(group = "TurnsToShowAds", name = "PvpTurnsToShowAds")
    public static String pvpTurnsToShowAds;
    @com.leanplum.annotations.Variable(group = "TurnsToShowAds", name = "RankedPlayTurnsToShowAds")
    public static String rankedPlayTurnsToShowAds;
    @com.leanplum.annotations.Variable(group = "TurnsToShowAds", name = "TournamentTurnsToShowAds")
    public static String tournamentTurnsToShowAds;
    @com.leanplum.annotations.Variable(group = "TurnsToShowAds", name = "DmsTurnsToShowAds")
    public static String dmsTurnsToShowAds;
    @com.leanplum.annotations.Variable(group = "TurnsToShowAds", name = "FastPlayTurnsToShowAds")
    public static String fastPlayTurnsToShowAds;
    /**
     * Hours after account linking during which interstitials are skipped; bannerAdsHoursMuted
     * plays the same role for banners.
     */
    @com.leanplum.annotations.Variable(name = "FirstLoginAdSkipHours")
    public static int firstLoginAdSkipHours;
    @com.leanplum.annotations.Variable(name = "BannerAdsHoursMuted")
    public static int bannerAdsHoursMuted;

    public static boolean shouldShowAd(DiceGame game)
    {
        // The null check runs before isLocal and isAdTurn, so a null game returns false without
        // being dereferenced.
        return AdManager.adsEnabled() && !areInterstitialsMuted() && game != null && !game.isLocal() && isAdTurn(game);
    }

    private static boolean isFreeTournament(DiceGame game) {
        return game != null && game.isTournament() && game.getTournamentPricePaid() == 0;
    }

    public static boolean isAdTurn(DiceGame game)
    {
        if(game == null) {
            return false;
        } else {
            boolean adTurn = false;
            // Branch order matters: only a tournament with price paid 0 uses the tournament list.
            // A paid tournament falls through to the DMS, sit-and-go and ranked checks, then to
            // the PvP list.
            if (game.isTournament() && isFreeTournament(game)) {
                // The split removes whitespace around commas, so "3, 6 ,9" gives "3","6","9", and
                // turn count 6 matches through String.valueOf.
                List<String> turnToShowAds = Arrays.asList((areInterstitialValuesFromLeanplum() && tournamentTurnsToShowAds != null ? tournamentTurnsToShowAds : Settings.getMutableString(R.string.tournament_turns_to_show_ads)).split("\\s*,\\s*"));
                // A device player with no state never counts as an ad turn.
                adTurn = game.getDevicePlayer().getState() != null && turnToShowAds.contains(String.valueOf(game.getDevicePlayer().getState().getTurnCount()));
            } else if (game.isDms()) {
                List<String> dmsTurnToShowAds = Arrays.asList((areInterstitialValuesFromLeanplum() && dmsTurnsToShowAds != null ? dmsTurnsToShowAds : Settings.getMutableString(R.string.dms_turns_to_show_ads)).split("\\s*,\\s*"));
                adTurn = game.getDevicePlayer().getState() != null && dmsTurnToShowAds.contains(String.valueOf(game.getDevicePlayer().getState().getTurnCount()));
            } else if (game.isSitAndGoGame()) {
                List<String> turnToShowAds = Arrays.asList((areInterstitialValuesFromLeanplum() && fastPlayTurnsToShowAds != null ? fastPlayTurnsToShowAds : Settings.getMutableString(R.string.fast_play_turns_to_show_ads)).split("\\s*,\\s*"));
                adTurn = game.getDevicePlayer().getState() != null && turnToShowAds.contains(String.valueOf(game.getDevicePlayer().getState().getTurnCount()));
            } else if (game.isRanked()) {
                List<String> turnToShowAds = Arrays.asList((areInterstitialValuesFromLeanplum() && rankedPlayTurnsToShowAds != null ? rankedPlayTurnsToShowAds : Settings.getMutableString(R.string.ranked_play_turns_to_show_ads)).split("\\s*,\\s*"));
                adTurn = game.getDevicePlayer().getState() != null && turnToShowAds.contains(String.valueOf(game.getDevicePlayer().getState().getTurnCount()));
            } else {
                List<String> turnToShowAds = Arrays.asList((areInterstitialValuesFromLeanplum() && pvpTurnsToShowAds != null ? pvpTurnsToShowAds : Settings.getMutableString(R.string.pvp_turns_to_show_ads)).split("\\s*,\\s*"));
                adTurn = game.getDevicePlayer().getState() != null && turnToShowAds.contains(String.valueOf(game.getDevicePlayer().getState().getTurnCount()));
            }

            return adTurn;
        }
    }

    public static boolean areBannerAdsMuted() {
        long accountLinkedTime = Preferences.getInstance().getAccountLinkedTime();
        // Muted while now is no later than link time plus the window. Example: 24 hours means
        // muted until 86,400,000 ms after linking.
        return TimeUnit.HOURS.toMillis(areBannerValuesFromLeanplum()
                ? bannerAdsHoursMuted
                : Settings.getMutableInt(R.integer.banner_ads_hours_muted)) + accountLinkedTime >= System.currentTimeMillis();
    }

    public static boolean areInterstitialsMuted() {
        long accountLinkedTime = Preferences.getInstance().getAccountLinkedTime();
        return TimeUnit.HOURS.toMillis(areInterstitialValuesFromLeanplum()
                ? firstLoginAdSkipHours
                : Settings.getMutableInt(R.integer.first_login_ad_skip_hours)) + accountLinkedTime >= System.currentTimeMillis();
    }

    public static boolean areInterstitialValuesFromLeanplum() {
        return Plum.isVariablesLoaded() && !Settings.getMutableBoolean(R.bool.use_wb_interstitial_controls);
    }

    public static boolean areBannerValuesFromLeanplum() {
        // Same condition as areInterstitialValuesFromLeanplum, so banner and interstitial limits
        // switch source together.
        return Plum.isVariablesLoaded() && !Settings.getMutableBoolean(R.bool.use_wb_interstitial_controls);
    }
}
