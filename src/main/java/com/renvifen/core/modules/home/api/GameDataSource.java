/*
 * Static facade that picks a game data backend by API version and forwards game listing, lookup,
 * deletion and nudges to it. Each call builds a fresh backend through getDataSource, so no backend
 * instance or its in-memory cache outlives a single call. Both nudge overloads share one response
 * handler that reports the outcome with a toast.
 */
package com.renvifen.core.modules.home.api;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.home.api.v2.V2GameDataSource;
import com.renvifen.core.modules.home.api.v3.V3GameDataSource;
import com.renvifen.core.util.Config;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDataSource {

    /**
     * Returns null when the backend has no summary for gameId, so callers must check the result.
     */
    @Nullable
    public static GenericGameSummary getGameSummary(String gameId){
        return getDataSource().getGameSummary(gameId);
    }

    public static void getGames(OnGetGamesListener listener){
        getDataSource().getGames(listener);
    }

    public static void deleteGame(final GenericGameSummary game, boolean deleteOnServer){
        getDataSource().deleteGame(game, deleteOnServer);
    }

    /**
     * One handler serves every nudge request; it keeps no per-request fields, so overlapping
     * nudges can share it.
     */
    private static final AsyncHttpResponseHandler nudgeResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String string) {
            Toast.makeText(Application.getContext(), R.string.nudge_sent, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Throwable e, String body) {
            // The generic message is the fallback. It is replaced only when the body carries one
            // of the listed error codes, and any parse problem (body not JSON, no "Error" object,
            // no "Message" string) leaves the fallback in place.
            String errMessage = Application.getContext().getString(R.string.couldn_t_send_the_nudge__try_again_later);
            if (null != body) {
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject error = json.getJSONObject("Error");

                    // optInt yields 0 when Code is absent or not numeric, and 0 matches none of
                    // the listed codes.
                    int code = error.optInt("Code", 0);
                    if (code == 6011 || code == 6010 || code == 6012) {
                        errMessage = error.getString("Message");
                    }
                } catch (JSONException ignore) {
                }
            }

            Toast.makeText(Application.getContext(), errMessage, Toast.LENGTH_SHORT).show();
        }
    };

    public static void nudge(GenericGameSummary game){
        getDataSource().nudge(game, nudgeResponseHandler);
    }

    public static void nudge(SuggestedGame game){
        getDataSource().nudge(game, nudgeResponseHandler);
    }




    // Internal

    private static GenericGameDataSource getDataSource() {
        // API version 2 selects the V2 backend, and any other value falls through to V3.
        return Config.API_VERSION == 2 ? new V2GameDataSource() : new V3GameDataSource();
    }

    public interface GenericGameDataSource {
        public void getGames(OnGetGamesListener onGetGamesListener);

        public void deleteGame(final GenericGameSummary game, boolean deleteOnServer);
        public void nudge(GenericGameSummary game, AsyncHttpResponseHandler nudgeResponseHandler);

        public void nudge(SuggestedGame game, AsyncHttpResponseHandler nudgeResponseHandler);
        @Nullable
        public GenericGameSummary getGameSummary(String gameId);
    }


    /**
     * V2 calls onGetGames from its own worker thread, so an implementation must not assume it runs
     * on the UI thread.
     */
    public interface OnGetGamesListener {
        public void onFailure();
        public void onGetGames(List<GenericGameSummary> games);
    }
}
