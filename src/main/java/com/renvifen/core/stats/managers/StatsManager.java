/*
 * Fetches one user's statistics and experience points from the server, stores each under the user
 * id, and posts StatsLoadedEvent as each part finishes. Stats are refetched when missing, over
 * five minutes old, older than the user's last game-over date, or when forced. XP is fetched only
 * for users other than the current one, and only when missing or stale. One fetchStatsAndXp call
 * can post the event up to twice, so listeners should reread storage on each event. Login
 * completion and account switches force a refresh for the current user.
 */
package com.renvifen.core.stats.managers;

import com.google.gson.reflect.TypeToken;
import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.stats.api.StatsGetRequest;
import com.renvifen.core.stats.api.StatsGetResponse;
import com.renvifen.core.stats.api.V4XPGetRequest;
import com.renvifen.core.stats.api.V4XPGetResponse;
import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.stats.api.models.XP;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class StatsManager {
    private static final long FETCH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
    private static StatsManager sInstance;
    /**
     * Built by appending to the class name with no separator, so the key ends in
     * "StatsManagereducation_shown"; this class never reads it.
     */
    public static final String EDUCATION = StatsManager.class.getName() + "education_shown";

    private StatsManager() {
        Application.getEventBus().register(this);
    }

    public static StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    /**
     * Only this overload checks credentials; the event handlers call the two-argument version
     * directly.
     */
    public void fetchStatsAndXp(long userId) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping user stats fetch without credentials");
        } else {
            fetchStatsAndXp(userId, false);
        }
    }

    public StatsExtended getCachedStats(long id) {
        return Application.getStorage().get(id, StatsExtended.class);
    }

    public XP getCachedXP(long id) {
        return Application.getStorage().get(id, XP.class);
    }

    public void fetchStatsAndXp(final long userId, boolean force) {
        Date now = new Date();

        StatsExtended stats = getCachedStats(userId);
        Date gameEndDate = GameManager.getLastGameOverDate(userId);

        // The age checks read lastFetched from the cached entry's Stats, so any stored
        // StatsExtended must carry Stats.
        if (stats == null
                || now.getTime() - stats.getStats().getLastFetched().getTime() > FETCH_INTERVAL_MS
                || (gameEndDate != null && gameEndDate.after(stats.getStats().getLastFetched())) || force) {
            StatsGetRequest statsGetRequest = new StatsGetRequest(userId);
            APIAsyncClient.run(statsGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<StatsGetResponse>(new TypeToken<APIResponse<StatsGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int status, APIResponse<StatsGetResponse> content) {
                    StatsGetResponse response = content.getData();
                    // The event is posted for any non-null response, even one with no entry for
                    // this user; a null payload posts nothing.
                    if (response != null) {
                        StatsExtended statsExtended = response.get(userId);
                        if (statsExtended != null) {
                            statsExtended.getStats().setLastFetched(new Date());

                            Application.getStorage().put(userId, statsExtended);
                        }
                        onStatsLoaded();
                    }
                }

                @Override
                public void onFailure(APIResponse<StatsGetResponse> response) {
                    Timber.w("Stats fetch failed for user %d", userId);
                    // Failure and error still post the event so listeners can stop waiting, and
                    // any older cached stats stay in place.
                    onStatsLoaded();
                }

                @Override
                public void onError(Throwable error) {
                    Timber.w(error, "Stats fetch error for user %d", userId);
                    onStatsLoaded();
                }
            });
        } else {
            onStatsLoaded();
        }

        // The current user's XP is never fetched here; the event is posted at once instead.
        boolean isCurrentUser = userId == Preferences.getInstance().getUserId();
        XP cachedXp = getCachedXP(userId);
        // XP exactly five minutes old still counts as fresh, because this test uses <= while the
        // stats test uses >.
        if (isCurrentUser || (cachedXp != null && now.getTime() - cachedXp.getLastFetched().getTime() <= FETCH_INTERVAL_MS)) {
            onStatsLoaded();
        } else {
            V4XPGetRequest v4XPGetRequest = new V4XPGetRequest(userId);
            APIAsyncClient.run(v4XPGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<V4XPGetResponse>(new TypeToken<APIResponse<V4XPGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int httpStatus, APIResponse<V4XPGetResponse> content) {
                    // A value of -1 means no XP for this user: nothing is stored and no event is
                    // posted.
                    if (content.getData() != null && content.getData().getXpByUserId(userId) != -1) {
                        XP xp = new XP(content.getData().getXpByUserId(userId));
                        xp.setLastFetched(new Date());
                        Application.getStorage().put(userId, xp);
                        onStatsLoaded();
                    }
                }
                @Override
                public void onFailure(APIResponse<V4XPGetResponse> response) {
                    Timber.w("XP fetch failed for user %d", userId);
                    onStatsLoaded();
                }
                @Override
                public void onError(Throwable error) {
                    Timber.w(error, "XP fetch error for user %d", userId);
                    onStatsLoaded();
                }
            });
        }
    }

    private void onStatsLoaded() {
        Application.getEventBus().post(new StatsLoadedEvent());
    }

    /**
     * Both handlers force a refresh for whoever is now the current user, skipping the credential
     * check.
     */
    public void onEvent(LoginService.LoginCompleteEvent event) {
        fetchStatsAndXp(Preferences.getInstance().getUserId(), true);
    }

    public void onEvent(UserController.AccountSwitchEvent event) {
        fetchStatsAndXp(Preferences.getInstance().getUserId(), true);
    }

    public static class StatsLoadedEvent {
    }
}
