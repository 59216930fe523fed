/*
 * Lazily created singleton that caches sit-and-go data: it fetches active tiers, current player
 * entries and recent player entries from the API into the app's storage and serves reads of those
 * caches. getInstance doubles as a throttle, starting all three fetches when credentials exist and
 * more than 15 minutes have passed since the last trigger. One SitAndGoController per tier id is
 * kept and reused for entering games. Login completion and hiding a standing trigger refetches,
 * and change events for player entries are posted on the event bus only when the caller forces an
 * overwrite. Leaderboard fetches are static helpers that bypass the cache.
 */
package com.renvifen.core.sitandgo;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.datasource.AchievementLeaderboardGetResponse;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.sitandgo.api.models.SitAndGoTierModel;
import com.renvifen.core.sitandgo.api.models.SngActiveTiersGetResponse;
import com.renvifen.core.sitandgo.api.models.SngPlayerEntriesGetResponse;
import com.renvifen.core.sitandgo.api.requests.GetSngActiveTiersRequest;
import com.renvifen.core.sitandgo.api.requests.GetSngLeaderboardsRequest;
import com.renvifen.core.sitandgo.api.requests.GetSngPlayerEntriesRequest;
import com.renvifen.core.sitandgo.api.requests.GetSngRecentPlayerEntriesRequest;
import com.renvifen.core.sitandgo.api.requests.HideStandingsRequest;
import com.renvifen.core.sitandgo.interfaces.SitAndGoGetListListener;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SitAndGoManager {
    /**
     * Controllers keyed by tier id, created on first use or when tiers are fetched; nothing
     * removes them.
     */
    SparseArray<SitAndGoController> controllers = new SparseArray<SitAndGoController>();
    /**
     * 15 minutes, i.e. 900,000 ms, between automatic fetches triggered by getInstance.
     */
    private static final long FETCH_INTERVAL = TimeUnit.MINUTES.toMillis(15);
    private static SitAndGoManager sInstance;
    /**
     * Static, shared by every leaderboard handler; assigned when the singleton is constructed,
     * with grouping separators on.
     */
    private static DecimalFormat formatter;

    /**
     * Any call may start network fetches; lastFetched is stamped before the requests go out, so
     * repeated calls within the interval don't duplicate them.
     */
    public static SitAndGoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SitAndGoManager();
        }

        SitAndGoManager instance = sInstance;

        // Without credentials nothing is fetched and lastFetched stays as it was, so the first
        // call after sign-in can fetch. Example: fetched at minute 0, a call at minute 10 only
        // returns the instance, a call at minute 16 refetches.
        if (Preferences.haveCredentials() && (instance.lastFetched == null || instance.lastFetched.getTime() + FETCH_INTERVAL < System.currentTimeMillis())) {
            instance.lastFetched = new Date();
            instance.acquireTournaments();
            instance.acquirePlayerEntries(null, false, null);
            instance.acquireRecentPlayerEntries(null, false, null);
        }
        return sInstance;
    }

    /**
     * Time the last automatic fetch was started, not when one succeeded; a tier-fetch error resets
     * it to null.
     */
    private Date lastFetched;

    private SitAndGoManager() {
        // Registration lets onEvent receive login completion.
        Application.getEventBus().register(this);
        SitAndGoManager.formatter = new DecimalFormat();
        SitAndGoManager.formatter.setGroupingUsed(true);
    }

    private SitAndGoController getController(int tierId){
        SitAndGoController controller = controllers.get(tierId);
        if(controller == null){
            controller = new SitAndGoController(tierId);
            controllers.put(tierId, controller);
        }
        return controller;
    }

    /**
     * forceOverwriteGames goes to both entry fetches, which post their changed events only when it
     * is true; tiers are refetched either way.
     */
    public void update(boolean forceOverwriteGames) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping sit and go fetch without credentials");
        } else {
            acquireTournaments();
            acquirePlayerEntries(null, forceOverwriteGames, null);
            acquireRecentPlayerEntries(null, forceOverwriteGames, null);
        }
    }

    /**
     * Works even when the tier isn't cached: the controller then takes its no-tournament path.
     */
    public void startSitAndGoGame(final Activity activity, int tierId, final Enums.StartContext startContext, final boolean promptToSpend) {
        getController(tierId).enterSitAndGoTier(activity,startContext,promptToSpend);
    }

    public void acquireTournaments() {
        GetSngActiveTiersRequest sngTournamentsRequest = new GetSngActiveTiersRequest();
        APIAsyncClient.run(sngTournamentsRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<SngActiveTiersGetResponse>(new TypeToken<APIResponse<SngActiveTiersGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<SngActiveTiersGetResponse> response) {
                if (response.getData() != null) {
                    // Clearing every stored tier model first means tiers no longer active
                    // disappear from storage.
                    Application.getStorage().clearData(SitAndGoTierModel.class);
                    // Trophy cup ids follow the sorted order, so the first tier gets 0, the second
                    // 1, and so on.
                    Collections.sort(response.getData().getActiveTiers());
                    int index = 0;
                    for (SitAndGoTierModel tierModel : response.getData().getActiveTiers()) {
                        tierModel.setTrophyCupId(index++);
                        // Stored under the metadata's tier id, which is the key getModelForTierId
                        // reads.
                        Application.getStorage().put(tierModel.getTierMetadata().getTierId(), tierModel);
                        // Makes sure a controller exists for each active tier.
                        getController(tierModel.getTierMetadata().getTierId());
                    }
                } else {
                    // A response without data is handled as a failure.
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(APIResponse<SngActiveTiersGetResponse> response) {
                super.onFailure(response);
            }

            @Override
            public void onError(Throwable e) {
                // Only transport errors reset the throttle; failure responses keep lastFetched, so
                // the next automatic try waits the full interval.
                super.onError(e);
                // Lets the next getInstance() call fetch again
                lastFetched = null;
            }
        }
        );
    }

    public static void createSitAndGoGame(int sitAndGoTierId, int expectedEntryCost, CommodityKey commodityKey, Enums.StartContext startContext, LoadGameListener loadGameListener) {
        GameManager.createSitAndGoGame(sitAndGoTierId, expectedEntryCost, commodityKey, startContext, loadGameListener);
    }

    /**
     * A null roomId asks for the full list, which replaces the cached entries; a room-specific
     * result only reaches the listener.
     */
    public void acquirePlayerEntries(final String roomId, final boolean forceOverwriteGames, final SitAndGoGetListListener listener) {
        GetSngPlayerEntriesRequest playerEntriesRequest = new GetSngPlayerEntriesRequest(roomId);
        APIAsyncClient.run(playerEntriesRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<SngPlayerEntriesGetResponse>(new TypeToken<APIResponse<SngPlayerEntriesGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<SngPlayerEntriesGetResponse> response) {
                if (response.getData() != null) {
                    // Only worry about notify observers when it is full call
                    if (roomId == null) {
                        // We need to clear all existing data to make sure completed entry gets removed
                        Application.getStorage().delete("playerentries", SngPlayerEntriesGetResponse.class);
                        Application.getStorage().put("playerentries", response.getData());
                        if (forceOverwriteGames) {
                            // Observers hear about the change only on forced calls.
                            Application.getEventBus().post(new PlayerEntriesChangedEvent());
                        }
                    }
                    if (listener != null) {
                        listener.onSuccess(response.getData());
                    }
                } else {
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(APIResponse<SngPlayerEntriesGetResponse> response) {
                super.onFailure(response);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    listener.onError();
                }
            }
        }
        );
    }

    /**
     * When version matches the server's, storage is left untouched but the listener still gets the
     * data; the automatic refreshes pass null, so they always overwrite.
     */
    public void acquireRecentPlayerEntries(final String version, final boolean forceOverwrite, final SitAndGoGetListListener listener) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping sit and go fetch without credentials");
        } else {
            GetSngRecentPlayerEntriesRequest request = new GetSngRecentPlayerEntriesRequest(version);
            APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<SngPlayerEntriesGetResponse>(new TypeToken<APIResponse<SngPlayerEntriesGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, APIResponse<SngPlayerEntriesGetResponse> response) {
                    if (response.getData() != null) {
                        if (version == null || !version.equals(response.getData().getVersion())) {
                            final List<SitAndGoPlayerModel> sitAndGoPlayerModels = response.getData().getEntries();

                            // Clears all recent entries before storing the new ones, each keyed by
                            // its room id.
                            Application.getStorage().clearData(SitAndGoPlayerModel.class);
                            for (SitAndGoPlayerModel model : sitAndGoPlayerModels) {
                                Application.getStorage().put(model.getRoomId(), model);
                            }
                            // Saved so a later call can pass getRecentPlayerListVersion and skip
                            // rewriting unchanged data.
                            Application.getStorage().put("recentplayerentriesversion", response.getData().getVersion());
                            if (forceOverwrite) {
                                Application.getEventBus().post(new RecentPlayerEntriesChangedEvent());
                            }
                        }

                        if (listener != null) {
                            listener.onSuccess(response.getData());
                        }
                    } else {
                        onFailure(response);
                    }
                }

                @Override
                public void onFailure(APIResponse<SngPlayerEntriesGetResponse> response) {
                    super.onFailure(response);
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            });
        }
    }

    /**
     * On success everything is refetched with a forced overwrite, so both entry change events are
     * posted.
     */
    public void hidePlayerEntryForRoomId(String roomId) {
        HideStandingsRequest hideStandingsRequest = new HideStandingsRequest(roomId);
        APIAsyncClient.run(hideStandingsRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<APIResponse>(new TypeToken<APIResponse>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse response) {
                super.onSuccess(statusCode, response);
                update(true);
            }

            @Override
            public void onFailure(APIResponse response) {
                super.onFailure(response);
            }
        });
    }

    /**
     * Shared by both leaderboard fetches: formats each entry, then reports the rank range from the
     * first and last entries, e.g. ranks 11 through 20 give 11 and 20; an empty list gives -1 and
     * -1.
     */
    private static TypedAsyncHttpResponseHandler getLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<AchievementLeaderboardGetResponse>(new TypeToken<APIResponse<AchievementLeaderboardGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<AchievementLeaderboardGetResponse> response) {
                final AchievementLeaderboardGetResponse leaderboardGetResponse = response.getData();
                if (leaderboardGetResponse == null) {
                    onFailure(response);
                    return;
                }
                List<LeaderboardEntry> leaderboard = leaderboardGetResponse.getLeaderboard();

                for (LeaderboardEntry entry : leaderboard) {
                    // Relies on the static formatter built in the constructor.
                    entry.process(formatter);
                }

                long startRank = -1;
                long endRank = -1;
                if (!leaderboard.isEmpty()) {
                    startRank = leaderboard.get(0).getRank();
                    endRank = leaderboard.get(leaderboard.size() - 1).getRank();
                }
                listener.onSuccess(response.getData().getLeaderboard(), startRank, endRank, response.getData().getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<AchievementLeaderboardGetResponse> response) {
                // Failures and errors both reach the listener as onFailure with no detail.
                listener.onFailure();
            }

            @Override
            public void onError(Throwable t) {
                listener.onFailure();
            }
        };
    }

    /**
     * An inverted range fails at once without a request; equal start and end ranks are allowed.
     */
    public static void fetchLeaderBoardEntries(final String sngRoomId, LeaderboardType leaderboardType, long startRank, long endRank, LeaderboardListener listener) {
        if (endRank < startRank) {
            listener.onFailure();
            return;
        }

        APIRequest request = new GetSngLeaderboardsRequest(sngRoomId, startRank, endRank, leaderboardType).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
    }

    /**
     * Requests the part of the leaderboard around the current user's id.
     */
    public static void fetchNearbyLeaderboardEntries(final String sngRoomId, LeaderboardType leaderboardType, LeaderboardListener listener) {
        APIRequest request = new GetSngLeaderboardsRequest(sngRoomId, Preferences.getInstance().getUserId(), leaderboardType).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
    }


    /**
     * Returns null when storage yields nothing, otherwise the tiers in their natural sort order.
     */
    public List<SitAndGoTierModel> getActiveTiersList() {
        List<SitAndGoTierModel> tiers = Application.getStorage().getAll(SitAndGoTierModel.class);
        if (tiers != null) {
            Collections.sort(tiers);
        } else {
            tiers = null;
        }
        return tiers;
    }

    /**
     * Returns 0 both for an unknown tier and for the first sorted tier.
     */
    public int getTrophyIdForTier(int tierId) {
        int trophyId = 0;
        SitAndGoTierModel model = getModelForTierId(tierId);
        if (model != null) {
            trophyId = model.getTrophyCupId();
        }
        return trophyId;
    }

    public SitAndGoTierModel getModelForTierId(int tierId) {
        return Application.getStorage().get(tierId, SitAndGoTierModel.class);
    }

    /**
     * Null when the tier or its metadata isn't cached.
     */
    public String getTierName(int tierId) {
        String name = null;
        SitAndGoTierModel model = getModelForTierId(tierId);
        if (model != null && model.getTierMetadata() != null) {
            name = model.getTierMetadata().getTierName();
        }
        return name;
    }

    public SngPlayerEntriesGetResponse geAllPlayerEntries() {
        return Application.getStorage().get("playerentries", SngPlayerEntriesGetResponse.class);
    }

    /**
     * Reads the recent entries stored by acquireRecentPlayerEntries under their room ids.
     */
    public SitAndGoPlayerModel getRecentPlayerModelForRoomId(String roomId) {
        return Application.getStorage().get(roomId, SitAndGoPlayerModel.class);
    }

    public String getRecentPlayerListVersion() {
        return Application.getStorage().get("recentplayerentriesversion", String.class);
    }

    /**
     * Null arguments are ignored. CLEAR_TOP drops activities above an existing post-game screen,
     * and on anything but a large tablet the calling activity also finishes.
     */
    public void showPostSngView(final BaseActivity activity, String sngRoomId) {
        if (sngRoomId == null || activity == null) {
            return;
        }

        final Intent postTournamentActivityIntent = new Intents.Builder("postSngGame.VIEW").add("sng.roomId", sngRoomId).toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(postTournamentActivityIntent);
        if (!Config.isLargeTablet()) {
            activity.finish();
        }
    }

    /**
     * Refetches after login without posting change events.
     */
    public void onEvent(LoginService.LoginCompleteEvent event) {
        update(false);
    }

    /**
     * Marker event with no data, posted after a forced recent-entries rewrite.
     */
    public static class RecentPlayerEntriesChangedEvent {

    }

    /**
     * Marker event with no data, posted after a forced rewrite of the full player-entries list.
     */
    public static class PlayerEntriesChangedEvent {

    }

}
