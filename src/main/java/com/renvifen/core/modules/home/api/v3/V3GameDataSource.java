/*
 * Keeps a local database of game summaries in step with the server and hands the merged list to a
 * listener. getGames reloads every stored game into cachedGames and sends the versions of
 * non-local games in a list request. The response handler then deletes hidden games, upserts users
 * and summaries, links players to users, sorts the list and calls onGetGames. cachedGames is
 * shared between getGames and that asynchronous handler, and the listener receives that same list
 * object. Deleting and nudging change the database row and also send a request to the server.
 */
package com.renvifen.core.modules.home.api.v3;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.home.api.v2.GameVersion;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.v3.requests.GameListRequest;
import com.renvifen.core.modules.home.api.v3.requests.HideGameRequest;
import com.renvifen.core.modules.home.api.v3.requests.NudgeRequest;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the persistence and transmission of game summary information.
 */
public class V3GameDataSource implements GameDataSource.GenericGameDataSource {
    private static final String TAG = V3GameDataSource.class.getCanonicalName();
    /**
     * getGames clears this list and reloads every database row on each call.
     */
    private List<GenericGameSummary> cachedGames = new ArrayList<GenericGameSummary>();

    /**
     * Looks the summary up by its gameId column rather than the primary key and returns the first
     * match; no match and a database error both give null.
     */
    @Override @Nullable public GenericGameSummary getGameSummary(String gameId) {
        Dao<Game, Long> db = Application.getHelper().getGameDao();
        GenericGameSummary summary = null;

        try {
            List<Game> gameSummaries = db.queryForEq("gameId", gameId);

            summary = (gameSummaries.isEmpty()) ? null : gameSummaries.get(0);
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "Problem reading from database", e);
        }

        return summary;
    }

    /**
     * Removes the local row by primary key first, then, if asked, sends a HideGameRequest. The
     * server request goes out even when the local delete failed, and its response is not
     * inspected.
     */
    @Override public void deleteGame(final GenericGameSummary game, boolean deleteOnServer) {
        Dao<Game, Long> gameDatabase = Application.getHelper().getGameDao();
        try {
            gameDatabase.deleteById(game.getId());
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "Problem reading deleting game from database", e);
        }

        if (deleteOnServer) {
            HideGameRequest request = new HideGameRequest(game);
            APIAsyncClient.run(request.toAPIRequest(), new AsyncHttpResponseHandler());
        }
    }

    /**
     * Returns before any result exists: on success the listener is called later from
     * gameListResponseHandler, which works on the cachedGames built here.
     */
    @Override public void getGames(final GameDataSource.OnGetGamesListener listener) {
        Dao<Game,Long> gameDatabase = Application.getHelper().getGameDao();

        try {
            ArrayList<GameVersion> gameVersions = new ArrayList<GameVersion>();
            // Clearing first keeps rows from an earlier call from being listed twice.
            cachedGames.clear();
            for (Game summary : gameDatabase.queryForAll()) {
                cachedGames.add(summary);
                // Local games are still handed to the listener, but their versions are left out,
                // so the request carries only non-local games.
                if (!summary.isLocal()) {
                    gameVersions.add(new GameVersion(summary.getGameId(), summary.getVersion()));
                }
            }
            // If reading the database throws, no request is sent and the listener gets onFailure.
            GameListRequest request = new GameListRequest(gameVersions);
            APIAsyncClient.run(request.toAPIRequest(), gameListResponseHandler(listener));
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "Problem reading cached games from database", e);
            listener.onFailure();
        }
    }

    /**
     * The nudge is sent before the local update, and the last-nudge date is recorded without
     * waiting for the reply, so a failed nudge still counts locally. The passed summary gets the
     * date only when a stored row has its gameId.
     */
    @Override public void nudge(final GenericGameSummary game, final AsyncHttpResponseHandler handler) {
        NudgeRequest request = new NudgeRequest(game.getGameId());
        APIAsyncClient.run(request.toAPIRequest(), handler);
        Dao<Game, Long> db = Application.getHelper().getGameDao();
        try {
            List<Game> cachedGame = db.queryForEq("gameId", game.getGameId());
            if (cachedGame.size() > 0) {
                Date lastNudgeDate = new Date();
                cachedGame.get(0).setLastNudge(lastNudgeDate);
                db.update(cachedGame.get(0));
                game.setLastNudge(lastNudgeDate);
            }
        } catch (SQLException e) {
            GameContext.getInstance().log().e(TAG, "Problem nudging from database", e);
        }
    }

    /**
     * Wraps the suggested game's id in a fresh Game so the other overload can send the nudge. The
     * date set on that temporary object is dropped, and only a stored row with that gameId keeps
     * it.
     */
    @Override public void nudge(final SuggestedGame game, AsyncHttpResponseHandler handler) {
        Game gameSummary = new Game();
        gameSummary.setGameId(game.getId());
        nudge(gameSummary, handler);
    }

    /**
     * Builds the callback that merges the game-list response into the database and cachedGames
     * before passing the list to the listener.
     */
    private TypedAsyncHttpResponseHandler<GameListResponse> gameListResponseHandler(final GameDataSource.OnGetGamesListener listener) {
        return new TypedAsyncHttpResponseHandler<GameListResponse>(
                new TypeToken<APIResponse<GameListResponse>>() {}
        ) {
            @Override public void onSuccess(APIResponse<GameListResponse> response) {
                // Without user data the response is treated as empty: the listener gets the games
                // just read from the database, and hideGameIds and showGames are ignored.
                if (response == null || response.getData() == null || response.getData().getUsers() == null) {
                    listener.onGetGames(cachedGames);
                } else {
                    Dao<Game, Long> gameDatabase = Application.getHelper().getGameDao();
                    Dao<User, Long> userDatabase = Application.getHelper().getUserDao();

                    List<String> hideIds = response.getData().getHideGameIds();
                    if (hideIds != null) {
                        for (String id : hideIds) {
                            try {
                                QueryBuilder<Game, Long> qb = gameDatabase.queryBuilder();
                                Where<Game, Long> where = qb.where();
                                where.eq("gameId", id);
                                DeleteBuilder<Game, Long> builder = gameDatabase.deleteBuilder();
                                builder.setWhere(where);
                                builder.delete();
                            } catch (SQLException e) {
                                GameContext.getInstance().log().e(TAG, "Exception deleting item", e);
                            }
                            // List.remove relies on Game.equals, so a Game built from the id alone
                            // must compare equal to the cached object for it to leave the list.
                            // The removal runs even if the database delete threw.
                            cachedGames.remove(new Game(id));
                        }
                    }

                    // Hidden games are already gone at this point. With no showGames, the
                    // remaining list is returned unsorted and no users are stored.
                    if (response.getData().getShowGames() == null) {
                        listener.onGetGames(cachedGames);
                    } else {
                        List<Game> games = response.getData().getShowGames();
                        HashMap<Long, User> users = response.getData().getUsers();

                        // Update the user database with the users returned from the server
                        for (User user : users.values()) {
                            try {
                                // Check if the user is in the database
                                if (userDatabase.queryForEq("userId", user.getUserId()).size() != 0) {
                                    userDatabase.update(user); // Update the user in the database
                                } else {
                                    userDatabase.create(user); // Put the user into the database
                                }
                            } catch (SQLException e) { // The query has failed
                                GameContext.getInstance().log().e(TAG, "Error updating cached user ", e);
                            }
                        }

                        // Fetch any users from the database that were not returned from server
                        try {
                            // Users in the database but absent from the response are added to the
                            // map, so players of games the server did not resend can still be
                            // matched below.
                            for (User user : userDatabase.queryForAll()) {
                                if (!users.containsKey(user.getUserId())) {
                                    users.put(user.getUserId(), user);
                                }
                            }
                        } catch (SQLException e) {
                            GameContext.getInstance().log().e(TAG, "Error loading cached users from database", e);
                        }

                        // Update the game database with the latest info
                        for (Game summary : games) {
                            // A game missing from messageCounts gets null here.
                            summary.setUnreadMessageCount(response.getData().getMessageCounts().get(summary.getGameId()));
                            try {
                                List<Game> cachedSummaries = gameDatabase.queryForEq("gameId", summary.getGameId());
                                // A gameId not yet stored marks a new game: it joins the cache and
                                // gets its own row.
                                if (cachedSummaries.size() == 0) {
                                    cachedGames.add(summary);
                                    summary.setOnlySummary(true);
                                    gameDatabase.createOrUpdate(summary);
                                } else {
                                    // Fires only when the stored status was 3 and the new status
                                    // is anything but 3, 1 or -1. For example, stored 3 and new 2
                                    // logs the analytics event, records GAME_COMPLETED and sets
                                    // the end-of-game overlay, while stored 3 and new 1 does
                                    // nothing.
                                    if (cachedSummaries.get(0).getStatus() == 3
                                            && summary.getStatus() != 3
                                            && summary.getStatus() != 1
                                            && summary.getStatus() != -1) {
                                        Application.getAnalytics().log(Analytics.GAME_gameover);
                                        LimitedEvent.occur("GAME_COMPLETED");
                                        summary.setShowEndOfGameOverlay(true);
                                    }

                                    // Removing before adding swaps the stale cached object,
                                    // matched through equals, for the fresh one instead of holding
                                    // both.
                                    cachedGames.remove(summary);
                                    cachedGames.add(summary);
                                    // Copying the stored row's primary key onto the server copy
                                    // makes update target that existing row.
                                    summary.setId(cachedSummaries.get(0).getId());
                                    summary.setOnlySummary(true);
                                    gameDatabase.update(summary);
                                }
                            } catch (SQLException e) {
                                GameContext.getInstance().log().e(TAG, "Error updating game summary database", e);
                            }
                        }

                        // Attach message counts and users to all cached games
                        for (GenericGameSummary summary : cachedGames) {
                            // The cast holds because cachedGames is filled only from the Game
                            // table and from response Games.
                            Game gameSummary = ((Game) summary);
                            // Counts are set again here so that games the server did not resend,
                            // which the loop above skipped, also get a count; absent ids again get
                            // null.
                            gameSummary.setUnreadMessageCount(response.getData().getMessageCounts().get(summary.getGameId()));
                            // Each player is linked to a user from the merged map. A player whose
                            // id matches no user is only logged, and the game is kept without that
                            // user.
                            for (GenericPlayer player : gameSummary.getPlayers()) {
                                Long userId = player.getUserId();
                                User user = users.get(userId);
                                if (user != null) {
                                    gameSummary.addUser(userId, user);
                                } else {
                                    GameContext.getInstance().log().e(TAG, "No user for player with userId %d in game %s",
                                            userId, gameSummary.getGameId());
                                }
                            }
                        }

                        // Sorting uses Game's natural ordering and happens only on this full-merge
                        // path.
                        Collections.sort(cachedGames);
                        listener.onGetGames(cachedGames);
                    }
                }
            }

            // On a failed request the listener gets no list at all, not even the games read from
            // the database.
            @Override public void onFailure(Throwable throwable, APIResponse<GameListResponse> error) {
                listener.onFailure();
            }
        };
    }
}
