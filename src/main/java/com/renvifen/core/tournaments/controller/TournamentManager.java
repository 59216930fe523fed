/*
 * Keeps one TournamentController per tournament id and a map of active seasons keyed by season
 * key, and refreshes both from the server. update() asks for the daily and premium tournament
 * lists, hands each returned DTO to its controller and posts TournamentsUpdatedEvent, then
 * separately fetches seasons, which post SeasonUpdatedEvent. The public per-tournament methods
 * look up or create the controller for the id and delegate to it. Season leaderboard fetches
 * bypass the controllers and report through a shared response handler. Environment and account
 * switch events clear both maps and run update() again.
 */
package com.renvifen.core.tournaments.controller;

import android.app.Activity;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.cydero.functional.PartialFunction;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;
import com.renvifen.core.tournaments.datasource.api.TournamentSeasonLeaderboardsGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentSeasonLeaderboardsGetResponse;
import com.renvifen.core.tournaments.datasource.api.TournamentSeasonsGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentSeasonsGetResponse;
import com.renvifen.core.tournaments.datasource.api.TournamentsGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentsGetResponse;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TournamentManager {
    /**
     * Filled on demand by getController and emptied only by reset(), so any id ever asked about
     * keeps its controller until the next environment or account switch.
     */
    Map<String, TournamentController> controllers;
    /**
     * Replaced wholesale on each successful season fetch; the keys are the seasons' own season
     * keys.
     */
    private Map<String, TournamentSeasonDto> seasons;

    public TournamentManager() {
        // Registering here is what lets the two onEvent handlers below be called for environment
        // and account switches.
        Application.getEventBus().register(this);
        controllers = new HashMap<>();
        seasons = new HashMap<>();
    }

    public TournamentDto getDto(String tournamentId) {
        return getController(tournamentId).getDto();
    }

    public void enterTournament(String tournamentId, Activity activity, Enums.StartContext startContext, boolean useCostOverride) {
        getController(tournamentId).enterTournament(activity, startContext, useCostOverride);
    }
    
    /**
     * Without stored credentials nothing is requested and no event is posted. Otherwise the
     * tournaments request and fetchSeasons() are both started right away, so neither waits for the
     * other's result.
     */
    public void update() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping tournament update without credentials");
        } else {
            TournamentsGetRequest request = new TournamentsGetRequest(Arrays.asList(
                    new TournamentsGetRequest.TournamentRequestHolder(Enums.TournamentType.DAILY, Enums.TournamentSubType.STANDARD, 2),
                    new TournamentsGetRequest.TournamentRequestHolder(Enums.TournamentType.PREMIUM, Enums.TournamentSubType.STANDARD, 6))
            );
            APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<TournamentsGetResponse>(new TypeToken<APIResponse<TournamentsGetResponse>>() {}.getType()) {
                @Override
                public void onSuccess(int i, APIResponse<TournamentsGetResponse> tournamentsGetResponseAPIResponse) {
                    TournamentsGetResponse response = tournamentsGetResponseAPIResponse.getData();
                    // Each DTO is stamped with the local fetch time before storage;
                    // TournamentDto.isFinalized compares this stamp with the tournament end.
                    if (response != null) for (TournamentDto tournament : response.getItems()) {
                        tournament.setLastUpdated(new Date());
                        getController(tournament.getId()).setDto(tournament);
                    }
                    // Posted even when the response carries no data, so listeners are told a
                    // refresh finished either way.
                    Application.getEventBus().post(new TournamentsUpdatedEvent());
                }
            });

            fetchSeasons();
        }
    }

    /**
     * Lazily creates and caches the controller, so two calls with the same id always share one
     * instance.
     */
    private TournamentController getController(String tournamentId) {
        TournamentController controller;
        controller = controllers.get(tournamentId);
        if (controller == null) {
            controller = new TournamentController(tournamentId);
            controllers.put(tournamentId, controller);
        }
        return controller;
    }

    public void fetchLeaderboardEntries(String tournamentId, LeaderboardType leaderboardType, long start, long fetch_size, LeaderboardListener leaderboardListener, LeaderboardListener nearbyUserListener) {
        getController(tournamentId).fetchLeaderboardEntries(leaderboardType, start, fetch_size, leaderboardListener, nearbyUserListener);
    }

    public void fetchNearbyLeaderboardEntries(String tournamentId, LeaderboardType leaderboardType, LeaderboardListener leaderboardListener) {
        getController(tournamentId).fetchNearbyLeaderboardEntries(leaderboardType, leaderboardListener);
    }

    public void fetchTournament(String tournamentId, TournamentGetListener tournamentGetListener) {
        getController(tournamentId).update(tournamentGetListener);
    }

    /**
     * Keeps only controllers whose DTO is loaded, matches the given type and is enterable, then
     * maps each to its DTO. The result order follows HashMap iteration, which is unspecified.
     */
    public List<TournamentDto> getCurrentTournaments(final Enums.TournamentType type) {
        return FP.partialMap(new PartialFunction<TournamentController, TournamentDto>() {
            @Override
            public TournamentDto evaluate(TournamentController input) {
                return input.getDto();
            }

            @Override
            public boolean apply(TournamentController input) {
                return input.getDto() != null && type == input.getDto().getType() && input.getDto().isEnterable();
            }
        }, controllers.values());
    }

    public void invite(String tournamentId, List<Long> userIds) {
        getController(tournamentId).invite(userIds);
    }

    /**
     * Matches a loaded daily tournament that is currently enterable and where the player has a
     * free entry.
     */
    public static final Predicate<TournamentController> FREE_DAILY_PREDICATE = new Predicate<TournamentController>() {
        @Override
        public boolean apply(TournamentController controller) {
            TournamentDto tournament = controller.getDto();
            return tournament != null && tournament.getType() == Enums.TournamentType.DAILY && tournament.isEnterable() && tournament.hasFreeEntry();
        }
    };

    /**
     * Searches the controller map's values; when several match, which one turns up depends on
     * HashMap iteration order.
     */
    public TournamentController getFreeDaily() {
        return FP.find(FREE_DAILY_PREDICATE, controllers.values());
    }

    /**
     * Reads the seasons flag through Settings using the boolean resource as its key;
     * ACTIVE_SEASON_PREDICATE checks it on every call.
     */
    public static boolean seasonsEnabled() {
        return Settings.getMutableBoolean(R.bool.tournament_seasons_enabled);
    }
    private void fetchSeasons() {
        APIAsyncClient.run(new TournamentSeasonsGetRequest(),
                new TypedAsyncHttpResponseHandler<TournamentSeasonsGetResponse>(new TypeToken<APIResponse<TournamentSeasonsGetResponse>>() {}.getType()) {
                    @Override
                    public void onSuccess(int i, APIResponse<TournamentSeasonsGetResponse> t) {
                        // Cleared before the data is checked, so a success with no active seasons
                        // leaves the map empty rather than stale.
                        seasons.clear();
                        TournamentSeasonsGetResponse response = t.getData();
                        if (response!= null && response.getActiveSeasons() != null) {
                            for (TournamentSeasonDto season : response.getActiveSeasons()) {
                                season.setLastUpdated(new Date());
                                seasons.put(season.getSeason().getSeasonKey(), season);
                                // Each season is also written to application storage under the
                                // same season key used for the in-memory map.
                                Application.getStorage().put(season.getSeason().getSeasonKey(), season);
                            }
                        }
                        Application.getEventBus().post(new SeasonUpdatedEvent());
                    }

                    // On failure or error the map keeps its previous contents and only a log line
                    // is written.
                    @Override
                    public void onFailure(APIResponse<TournamentSeasonsGetResponse> response) {
                        Timber.e("Couldn't get any seasons!\nReason: " + response.getErrorMessage());
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e("Error getting seasons: " + error.getMessage());
                    }
                });
    }

    public TournamentSeasonDto getActiveSeasonDto() {
        return FP.find(ACTIVE_SEASON_PREDICATE, seasons.values());
    }

    public TournamentSeasonDto getSeasonDto(String season) {
        return seasons.get(season);
    }

    /**
     * With seasons disabled this never matches, so getActiveSeasonDto finds nothing even when
     * seasons are cached. Otherwise the season's start and end dates are checked against the
     * current time.
     */
    private static final Predicate<TournamentSeasonDto> ACTIVE_SEASON_PREDICATE = new Predicate<TournamentSeasonDto>() {
        @Override
        public boolean apply(TournamentSeasonDto season) {
            long now = System.currentTimeMillis();
            return
                    (TournamentManager.seasonsEnabled() &&
                    Utils.dateBefore(season.getSeason().getStartDate(), now)
                    && Utils.dateAfter(season.getSeason().getEndDate(), now));
        }
    };

    public void fetchTournamentSeasonLeaderboardEntries(final String seasonKey, final LeaderboardType type, final long start, final long fetchSize, final LeaderboardListener listener) {
        APIAsyncClient.run(new TournamentSeasonLeaderboardsGetRequest(seasonKey, start, fetchSize, type).toAPIRequest(), getSeasonLeaderboardEntriesHandler(listener));
    }

    /**
     * Same as the plain season leaderboard fetch except that the current user's id from
     * Preferences is also passed into the request.
     */
    public void fetchNearbyTournamentSeasonLeaderboardEntries(final String seasonKey, final LeaderboardType type, final long start, final long fetchSize, final LeaderboardListener listener) {
        APIAsyncClient.run(new TournamentSeasonLeaderboardsGetRequest(seasonKey, Preferences.getInstance().getUserId(), start, fetchSize, type).toAPIRequest(), getSeasonLeaderboardEntriesHandler(listener));
    }

    /**
     * Shared by both season leaderboard fetches. Missing response data, an API failure and a
     * thrown error all reach the listener as onFailure().
     */
    private static TypedAsyncHttpResponseHandler getSeasonLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<TournamentSeasonLeaderboardsGetResponse>(new TypeToken<APIResponse<TournamentSeasonLeaderboardsGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int i, APIResponse<TournamentSeasonLeaderboardsGetResponse> response) {
                TournamentSeasonLeaderboardsGetResponse tournamentSeasonLeaderboardsGetResponse = response.getData();
                if (tournamentSeasonLeaderboardsGetResponse == null) {
                    listener.onFailure();
                    return;
                }
                List<LeaderboardEntry> leaderboardEntries = tournamentSeasonLeaderboardsGetResponse.getLeaderboard();
                // Assumes the response's leaderboard list is non-null once the data itself is
                // present.
                for (LeaderboardEntry entry : leaderboardEntries) {
                    entry.process(getFormatter());
                }
                // first and last are the ranks of the first and last entries, e.g. ranks 11
                // through 30 give 11 and 30; an empty page reports -1 for both.
                long first = -1;
                long last = -1;
                if (!leaderboardEntries.isEmpty()) {
                    first = leaderboardEntries.get(0).getRank();
                    last = leaderboardEntries.get(leaderboardEntries.size() - 1).getRank();
                }
                listener.onSuccess(response.getData().getLeaderboard(), first, last, -1);
            }

            @Override
            public void onFailure(APIResponse<TournamentSeasonLeaderboardsGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable t) {
                listener.onFailure();
            }
        };
    }

    /**
     * A new grouping formatter per call, so no formatter state is shared between entries; in an
     * English locale 12345 is grouped as "12,345".
     */
    private static DecimalFormat getFormatter() {
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
        return formatter;
    }

    /**
     * Clearing before update() means no controller or season from the previous environment
     * survives into the new one.
     */
    public void onEvent(EnvironmentSwitchEvent event) {
        reset();
        update();
    }

    /**
     * Same reset-then-refresh as the environment switch, so the new account never sees the old
     * account's tournaments or seasons.
     */
    public void onEvent(UserController.AccountSwitchEvent event) {
        reset();
        update();
    }

    /**
     * Application storage entries written by fetchSeasons are left in place here.
     */
    private void reset() {
        controllers.clear();
        seasons.clear();
    }

    public static int MAX_NUM_DAILY_TOURNAMENTS = 1;
    public static int MAX_NUM_PREMIUM_TOURNAMENTS = 5;
}
