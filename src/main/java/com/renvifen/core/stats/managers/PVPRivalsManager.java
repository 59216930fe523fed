/*
 * Keeps a stored set of rival users in step with the server, refreshing at most every five minutes
 * unless a fetch is forced. The singleton registers on the event bus and starts a fetch when first
 * created. It fetches again after login completes, and forces a fetch when a caller finds the
 * stored list empty. A successful response replaces every stored RivalUser, and callers read
 * rivals from storage, so a fetch's results show up only after its asynchronous request completes.
 */
package com.renvifen.core.stats.managers;

import com.google.gson.reflect.TypeToken;
import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.stats.api.PVPRivalsGetRequest;
import com.renvifen.core.stats.api.PVPRivalsGetResponse;
import com.renvifen.core.stats.api.models.RivalUser;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class PVPRivalsManager {
    private static final long FETCH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    private static PVPRivalsManager instance;
    /**
     * Set only when a successful response carries data, so a failed fetch leaves it unchanged and
     * the next call retries.
     */
    private Date lastUpdate;

    public static PVPRivalsManager getInstance() {
        if (instance == null) {
            instance = new PVPRivalsManager();
        }
        return instance;
    }

    private PVPRivalsManager() {
        Application.getEventBus().register(this);
        // Starts the first fetch as soon as the instance exists; without credentials it is
        // skipped.
        fetchRivals(false);
    }

    public void fetchRivals(boolean force) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping rivals fetch without credentials");
            return;
        }

        boolean updateRivals = false;
        if (lastUpdate == null) {
            updateRivals = true;
        } else if ((lastUpdate.getTime() < (System.currentTimeMillis() - FETCH_INTERVAL_MS)) || force) {
            updateRivals = true;
        }
        if (updateRivals) {
            fetchRivalsList();
        }
    }

    private void fetchRivalsList() {
        final PVPRivalsGetRequest request = new PVPRivalsGetRequest();
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<PVPRivalsGetResponse>(new TypeToken<APIResponse<PVPRivalsGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<PVPRivalsGetResponse> content) {
                PVPRivalsGetResponse response = content.getData();
                if (response != null) {
                    lastUpdate = new Date();
                    // Clears every stored rival before storing the new ones, so users missing from
                    // the response disappear.
                    Application.getStorage().clearData(RivalUser.class);
                    for (RivalUser rival : response.getRivals()) {
                        Application.getStorage().put(rival.getUserId(), rival);
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<PVPRivalsGetResponse> response) {
                super.onFailure(response);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    public List<RivalUser> getRivalsList() {
        List<RivalUser> list = Application.getStorage().getAll(RivalUser.class);
        list = Utils.emptyIfNull(list);
        // An empty result forces a fetch but still returns the empty list now; the fetched rivals
        // reach storage later.
        if (list.isEmpty()) {
            fetchRivals(true);
        }
        return list;
    }

    public RivalUser getRival(long userId) {
        return Application.getStorage().get(userId, RivalUser.class);
    }

    public void onEvent(LoginService.LoginCompleteEvent event) {
        fetchRivals(false);
    }
}
