/*
 * Static entry point for tournament features that forwards its calls to one TournamentManager,
 * created on first use and then reused. Besides delegation it keeps one piece of state, the time
 * of the last requested update, which limits non-forced updates to one per five minutes. It also
 * adds convenience overloads, filters unclaimed rewards down to tournament kinds, and answers
 * buddy season leaderboard requests without the manager.
 */
package com.renvifen.core.tournaments;

import android.app.Activity;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.tournaments.controller.TournamentManager;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Tournaments {
    private static final long UPDATE_FREQUENCY = TimeUnit.MINUTES.toMillis(5);
    /**
     * Null until the first update passes the checks, so the first non-forced update always runs.
     */
    private static Date lastUpdated;
    /**
     * Public and mutable: a manager assigned here before first use is the one all calls reach,
     * since getManager only creates one while this is null.
     */
    public static TournamentManager manager;

    private static TournamentManager getManager() {
        if (manager == null) {
            manager = new TournamentManager();
        }
        return manager;
    }

    public static TournamentDto getDto(String id) {
        return getManager().getDto(id);
    }

    public static void enterTournament(String tournamentId, Activity parent, Enums.StartContext startContext) {
        // Defaults useCostOverride to false.
        enterTournament(tournamentId, parent, startContext, false);
    }

    public static void enterTournament(String tournamentId, Activity parent, Enums.StartContext startContext, boolean useCostOverride) {
        getManager().enterTournament(tournamentId, parent, startContext, useCostOverride);
    }

    public static void update(boolean force) {
        // Without credentials even a forced update is dropped and lastUpdated is left unchanged,
        // so the next call made with credentials runs at once.
        if (!Preferences.haveCredentials()) {
            // Swallow the request
            Timber.d("Skipping tournament update without credentials");
        } else if (force || needsUpdate()) {
            getManager().update();
            // Stamped when the manager's update is called, not when any result arrives. Example:
            // an update at minute 0 makes update(false) a no-op at minute 4 and a new request at
            // minute 5.
            lastUpdated = new Date();
        }
    }

    private static boolean needsUpdate() {
        // Uses >=, so a gap of exactly five minutes is already due.
        return lastUpdated == null || new Date().getTime() - lastUpdated.getTime() >= UPDATE_FREQUENCY;
    }

    public static void fetchLeaderboardEntries(String id, LeaderboardType leaderboardType, long start, long fetch_size, LeaderboardListener leaderboardListener, final LeaderboardListener inviteListener) {
        getManager().fetchLeaderboardEntries(id, leaderboardType, start, fetch_size, leaderboardListener, inviteListener);
    }

    public static void fetchNearbyLeaderboardEntries(String id, LeaderboardType leaderboardType, LeaderboardListener aroundUserListener) {
        getManager().fetchNearbyLeaderboardEntries(id, leaderboardType, aroundUserListener);
    }

    public static void fetchTournament(String id, TournamentGetListener tournamentGetListener){
        getManager().fetchTournament(id, tournamentGetListener);
    }
    
    public static List<TournamentDto> getCurrentTournaments(Enums.TournamentType type) {
        return getManager().getCurrentTournaments(type);
    }

    public static void enterTournament(TournamentDto tournamentDto, Activity activity, Enums.StartContext startContext) {
        // A null DTO is ignored, so a caller with no tournament to enter can pass it straight
        // through.
        if (tournamentDto != null) {
            enterTournament(tournamentDto.getId(), activity, startContext);
        }
    }

    public static void invite(String id, long userId) {
        // Wraps the single user in a one-element list so both overloads share the same manager
        // call.
        List<Long> ids = new ArrayList<Long>();
        ids.add(userId);
        invite(id, ids);
    }

    public static void invite(String id, List<Long> userIds) {
        getManager().invite(id, userIds);
    }

    public static GameListEntry getFreeDaily() {
        return getManager().getFreeDaily();
    }

    public static TournamentSeasonDto getActiveSeason(){
        return getManager().getActiveSeasonDto();
    }

    public static TournamentSeasonDto getSeasonDto(String id){
        return getManager().getSeasonDto(id);
    }

    public static void fetchSeasonLeaderboardEntries(
            String id,
            LeaderboardType leaderboardType,
            long start,
            long fetch_size,
            LeaderboardListener leaderboardListener
    ) {
        getManager().fetchTournamentSeasonLeaderboardEntries(id, leaderboardType, start, fetch_size, leaderboardListener);
    }

    public static void fetchNearbySeasonLeaderboardEntries(String id, LeaderboardType leaderboardType, long start, long fetchSize, LeaderboardListener aroundUserListener){
        // Buddy leaderboards never reach the manager here: the listener is told of failure
        // synchronously, and start and fetchSize go unused.
        if(leaderboardType != LeaderboardType.BUDDY) {
            getManager().fetchNearbyTournamentSeasonLeaderboardEntries(id, leaderboardType, start, fetchSize, aroundUserListener);
        }
        else {
            aroundUserListener.onFailure();
        }
    }

    public static List<UnclaimedReward> getUnclaimedTournamentRewards(){

        // A new list is built on each call. It keeps the order of the special event manager's
        // rewards and takes only the four tournament reward types: regular, premium, sit-and-go
        // and season.
        List<UnclaimedReward> unclaimedTournamentRewards = new ArrayList<UnclaimedReward>();

        for(UnclaimedReward reward : SpecialEventManager.getInstance().getUnclaimedRewards()){

            if(reward.getItemType().equals(UnclaimedReward.RewardType.RegularTournament) ||
                    reward.getItemType().equals(UnclaimedReward.RewardType.PremiumTournament) ||
                    reward.getItemType().equals(UnclaimedReward.RewardType.SitAndGo) ||
                    reward.getItemType().equals(UnclaimedReward.RewardType.TournamentSeason))
                unclaimedTournamentRewards.add(reward);
        }

        return unclaimedTournamentRewards;
    }
}
