/*
 * Version 2 game backend that keeps game summaries in the local ORMLite database and reconciles
 * them with the server's game list. getGames loads every stored summary into a fresh in-memory
 * cache and sends the stored versions of non-local games. The response handler then applies the
 * server's show and hide lists on a worker thread, writing each change to the database before it
 * hands the sorted cache to the listener. Deletion and nudges change the database directly and
 * send requests whose replies are ignored or left to the caller's handler.
 */
package com.renvifen.core.modules.home.api.v2;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.home.api.v2.GameVersion;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v2.requests.GameDeleteRequest;
import com.renvifen.core.modules.home.api.v2.requests.GameListRequest;
import com.renvifen.core.modules.home.api.v2.requests.NudgeRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class V2GameDataSource implements GameDataSource.GenericGameDataSource {
    private static final String TAG = V2GameDataSource.class.getCanonicalName();

    /**
     * Rebuilt on every getGames call. contains and remove during reconciliation rely on summary
     * equality, which matches by game id, or by row id for two local games.
     */
    private List<GenericGameSummary> cachedGames = new ArrayList<>();
    private Preferences prefs = Preferences.getInstance();

    @Override
    public void deleteGame(final GenericGameSummary game, boolean deleteOnServer) {
        Dao<DiceGameSummary, Long> gameDao = Application.getHelper().getDiceGameSummaryDao();
        try {
            // The cast means only DiceGameSummary instances may be passed. A database failure is
            // only logged, and the server delete below still runs.
            gameDao.delete((DiceGameSummary)game);
        } catch (SQLException e) {
            Log.e(TAG, "Error deleting a game from the database", e);
        }

        if (deleteOnServer) {
            GameDeleteRequest gameDeleteRequest = new GameDeleteRequest(prefs.getUserId(), game.getGameId());
            // A bare handler ignores the server's reply, so a failed remote delete is not reported
            // here.
            APIAsyncClient.run(gameDeleteRequest.toAPIRequest(), new AsyncHttpResponseHandler());
        }
    }

    @Override
    public void getGames(GameDataSource.OnGetGamesListener onGetGamesListener) {
        cachedGames = new ArrayList<>();

        ArrayList<GameVersion> gameVersions = new ArrayList<GameVersion>();

        Dao<DiceGameSummary, Long> diceGameSummaryDao =
                Application.getHelper().getDiceGameSummaryDao();

        // Query for all games
        List<DiceGameSummary> games;
        try {
            // If the query fails, the request still goes out with whatever versions were collected
            // before the failure, possibly none.
            games = diceGameSummaryDao.queryForAll();

            for (DiceGameSummary game : games) {
                cachedGames.add(game);

                // Local games stay in the cache but are never sent to the server.
                if (!game.isLocal()) {
                    gameVersions.add(new GameVersion(game.getGameId(), game.getVersion()));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        GameListRequest gameListRequest = new GameListRequest(prefs.getUserId(), gameVersions);
        APIAsyncClient.run(gameListRequest.toAPIRequest(), createGetGameHandler(onGetGamesListener));
    }

    @Override
    public void nudge(GenericGameSummary game, AsyncHttpResponseHandler nudgeResponseHandler){
        NudgeRequest nudgeRequest = new NudgeRequest(game.getGameId());
        // The request is asynchronous, so the nudge date below is recorded at once, whether or not
        // the server accepts it.
        APIAsyncClient.run(nudgeRequest.toAPIRequest(), nudgeResponseHandler);
        Dao<DiceGameSummary, Long> diceGameSummaryDao = Application.getHelper().getDiceGameSummaryDao();
        try {
            List<DiceGameSummary> cachedGame = diceGameSummaryDao.queryForEq("gameId", game.getGameId());
            // Only the first stored row with this game id is updated, and the passed object gets
            // the same date only when such a row exists.
            if(cachedGame.size() > 0){
                Date lastNudgeDate = new Date();
                cachedGame.get(0).setLastNudge(lastNudgeDate);
                diceGameSummaryDao.update(cachedGame.get(0));

                // update the game record in memory
                game.setLastNudge(lastNudgeDate);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nudge(SuggestedGame game, AsyncHttpResponseHandler nudgeResponseHandler){
        // The temporary summary carries only the game id, so the in-memory date update lands on
        // this short-lived object; only a stored row, if one exists, keeps the date.
        DiceGameSummary gameSummary = new DiceGameSummary(game.getId());
        nudge(gameSummary, nudgeResponseHandler);
    }

    @Nullable
    @Override
    public GenericGameSummary getGameSummary(String gameId) {
        Dao<DiceGameSummary, Long> diceGameSummaryDao = Application.getHelper().getDiceGameSummaryDao();
        try {
            List<DiceGameSummary> games = diceGameSummaryDao.queryForEq("gameId", gameId);
            // First matching row, or null when none exists or the query fails.
            return games.isEmpty() ? null : games.get(0);
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "Could not load game summary from database", e);
            return null;
        }
    }

    private TypedAsyncHttpResponseHandler<GameListResponse> createGetGameHandler(final GameDataSource.OnGetGamesListener onGetGamesListener) {
        // Captures the list current when the request was sent, so a later getGames that replaces
        // this.cachedGames cannot mix its games into this response.
        final List<GenericGameSummary> cachedGames = this.cachedGames;
        return new TypedAsyncHttpResponseHandler<GameListResponse>(
                new TypeToken<APIResponse<GameListResponse>>() {
                }) {
            @Override
            public void onSuccess(final APIResponse<GameListResponse> response) {
                // A missing response or missing data counts as failure, and the listener receives
                // nothing else for this request.
                if (response == null || response.getData() == null) {
                    onGetGamesListener.onFailure();
                } else {
                    // Database work runs on a new thread, so onGetGames is called from that
                    // thread, not from the one that delivered the response.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Dao<DiceGameSummary, Long> diceGameSummaryDao =
                                    Application.getHelper().getDiceGameSummaryDao();

                            Dao<DiceGame, Long> diceGameDao =
                                    Application.getHelper().getDiceGameDao();

                            List<DiceGameSummary> gamesToShow = response.getData().getShowGames();
                            for (DiceGameSummary game : gamesToShow) {
                                // Removing and re-adding swaps the cached copy for the server
                                // copy, which equals matches by game id. The new copy sits at the
                                // end until the sort below.
                                if (cachedGames.contains(game)) {
                                    cachedGames.remove(game);
                                    cachedGames.add(game);
                                } else {
                                    cachedGames.add(game);
                                }

                                try {
                                    List<DiceGameSummary> games =
                                            diceGameSummaryDao.queryForEq("gameId", game.getGameId());
                                    if (games.size() > 0) {
                                        // Copying the stored row id onto the server copy makes
                                        // update overwrite that row instead of leaving the server
                                        // copy without an id.
                                        game.setId(games.get(0).getId());

                                        // It is now game over when it wasn't before
                                        if (game.getGameOverDate() != null && games.get(0).getGameOverDate() == null) {
                                            // Status 2 skips the overlay, analytics and event, but
                                            // this game's local DiceGame rows are still deleted
                                            // below.
                                            if (game.getStatus() != 2) {
                                                game.setShowEndOfGameOverlay(true);
                                                Application.getAnalytics().log(Analytics.GAME_gameover);
                                                LimitedEvent.occur("GAME_COMPLETED");
                                            }

                                            List<DiceGame> localGames =
                                                    diceGameDao.queryForEq("gameId", game.getGameId());
                                            if (localGames.size() != 0) {
                                                diceGameDao.delete(localGames);
                                            }
                                        } else {
                                            game.setShowEndOfGameOverlay(false);
                                        }

                                        diceGameSummaryDao.update(game);
                                    } else {
                                        diceGameSummaryDao.create(game);
                                    }
                                } catch (SQLException e) {
                                    // A database error affects only this game, and the loop
                                    // continues with the next one.
                                    Log.d(TAG, "" + e);
                                }
                            }

                            List<DiceGameSummary> gamesToHide = response.getData().getHideGames();
                            for (DiceGameSummary game : gamesToHide) {
                                // Hidden games are removed from the database without a server
                                // request, and are dropped from the cache by game id.
                                deleteGame(game, false);
                                cachedGames.remove(game);
                            }

                            // compareTo puts the most recent last move first.
                            Collections.sort(cachedGames);
                            // The listener receives the cache list itself; the next getGames call
                            // builds a new list instead of refilling this one.
                            onGetGamesListener.onGetGames(cachedGames);
                        }

                    }).start();
                }
            }

            @Override
            public void onFailure(Throwable error, APIResponse<GameListResponse> response) {
                // Network or parse failures reach the listener the same way as a response without
                // data.
                onGetGamesListener.onFailure();
            }
        };
    }

}
