/*
 * Runs a dice game screen and leaves drawing and local play to subclasses through abstract methods
 * such as load and playLocalTurn. Server requests share two response handlers. loadGameHandler
 * merges a fetched or newly created game with the cached database copy through compareCachedGame.
 * newTurnHandler saves the game returned after a turn, forfeit or decline, may show an
 * interstitial, then reloads the view. The gameId field holds the last server game requested, so a
 * push for that game triggers a reload. A game whose id is "-1" is local and goes to the abstract
 * local methods instead of the server.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.interstitial.InterstitialManager;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.game.api.v2.DieRoll;
import com.renvifen.core.modules.game.api.v2.TurnCreateRequest;
import com.renvifen.core.modules.game.api.v2.V2GameGetRequest;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v2.V2GameGetResponse;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.tournaments.TournamentController;
import com.renvifen.core.modules.tournaments.datasource.TournamentDto;
import com.renvifen.core.push.NotificationController;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.ads.controller.AdController;

import java.sql.SQLException;
import java.util.List;

public abstract class V2GameFragment extends BaseFragment {
    private static final String TAG = V2GameFragment.class.getCanonicalName();
    /**
     * Set only by loadGameById. onAction compares it with a push bundle's "game.id", so before the
     * first server load no push can match it.
     */
    private String gameId;

    /**
     * Every display path ends here: both handlers through compareCachedGame or directly, and
     * onNewIntent for local games.
     */
    public abstract void load(DiceGame game);
    public abstract void createLocalGame();
    /**
     * Called by playTurn for games with id "-1"; playTurn ignores the returned game.
     */
    public abstract DiceGame playLocalTurn(DiceGame baseGame, DiceState baseState);

    public abstract void promptForfeit();
    public abstract void promptRematch();
    public abstract void setProjectedScore(int projectedScore, String prompt);
    public abstract void pause();
    /**
     * Shared by playTurn, forfeit and decline, so all three save the returned game, run the promo
     * and ad logic, and reload the same way.
     */
    private TypedAsyncHttpResponseHandler<V2GameGetResponse> newTurnHandler = new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
            new TypeToken<APIResponse<V2GameGetResponse>>() {}) {
        @Override
        public void onSuccess(APIResponse<V2GameGetResponse> content) {
            BaseFragment.hideSpinner();
            // A null response or null data only hides the spinner; nothing is saved or reloaded.
            if (content != null && content.getData() != null) {
                DiceGame game =  content.getData().getGame();
                // The bonus roll count comes from the response wrapper, not the game, so it is
                // copied in before save so the cached row holds it.
                game.setBonusRollCount(content.getData().getBonusRollCount());
                save(game);

                // The promo runs first; if it reports that it ran, no interstitial is shown this
                // turn.
                boolean didPromoRun = PromoController.onTurnEnd(getActivity());
                boolean isAdTurn = false;
                if(game.getPlayer1() != null && game.getPlayer1().getState() != null)
                    isAdTurn = isTournamentAdTurn(game.getPlayer1().getState().getTurnCount(), false);

                boolean isTournament = game.isTournament();
                boolean isFree = game.isTournament() && game.getTournamentPricePaid() == 0;

                // A non-tournament game shows an ad whenever no promo ran. A tournament game shows
                // one only when no promo ran, the turn is in the ad list and the price paid was 0.
                // A paid tournament game at turn 3 shows none.
                if((!didPromoRun && !isTournament) || (!didPromoRun && (isTournament && isAdTurn && isFree))) {
                    if (game.isTournament())
                        Application.getAnalytics().log(Analytics.ADS_Tournament_Used);
                    InterstitialManager.getInstance().showAd();
                }

                load(game);
                if (game.isTournament()) {
                    setProjectedScore(content.getData().getProjectedScore(), content.getData().getPrompt());
                }
            }
        }

        @Override
        public void onFailure(Throwable e, APIResponse<V2GameGetResponse> error) {
            BaseFragment.hideSpinner();
            // A null error means no API response could be parsed, so a generic toast is shown.
            if (error == null) {
                Toast.makeText(Application.getContext(),
                        R.string.an_error_occurred,
                        Toast.LENGTH_SHORT).show();
            } else {
                APIError apiError = error.getError();
                // The message only decides whether a toast appears; the toast shows the error
                // code. An API error without a message shows nothing.
                if (apiError != null && apiError.getMessage() != null) {
                    Toast.makeText(Application.getContext(),
                            Application.getContext().getString(R.string.an_error_occurred_with_code, apiError.getCode()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Used by loadGameById and by rematch. Any failure shows the network toast and finishes the
     * host activity.
     */
    private TypedAsyncHttpResponseHandler<V2GameGetResponse> loadGameHandler = new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>() {}) {
        @Override
        public void onSuccess(APIResponse<V2GameGetResponse> content) {
            // Missing data is sent to the string onFailure, which closes the screen like a network
            // failure.
            if (content.getData() == null) {
                this.onFailure(new Exception(), "No game data");
            } else {
                DiceGame game =  content.getData().getGame();
                game.setBonusRollCount(content.getData().getBonusRollCount());
                compareCachedGame(game);
                BaseFragment.hideSpinner();
            }
        }

        @Override
        public void onFailure(Throwable e, APIResponse<V2GameGetResponse> error) {
            BaseFragment.hideSpinner();
            error();

            // The fragment may be detached when the reply arrives, leaving no activity to finish.
            if(getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onFailure(Throwable e, String content) {
            BaseFragment.hideSpinner();
            error();

            if(getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Notification id 1 is cleared on every resume.
        NotificationController.clearNotifications(1);
    }

    @Override
    public void onAction(String action, Bundle bundle) {
        // New-turn and new-message pushes reload only the game on screen; any other action goes to
        // the base class.
        if("com.renvifen.core.push.NEW_TURN".equals(action) ||
                "com.renvifen.core.push.NEW_MESSAGE".equals(action)) {
            // containsKey is checked first so that getString is not dereferenced for a bundle
            // without the key.
            if(bundle.containsKey("game.id") &&
                    bundle.getString("game.id").equals(gameId)) {
                loadGameById(gameId);
            }
        } else {
            super.onAction(action, bundle);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only "game.VIEW" intents are handled. A local game is read from the database by its
        // numeric row id; a server game is fetched by its id string.
        if (Intents.isTargetAction(intent, "game.VIEW")) {
            if (intent.hasExtra("game.isLocal") && intent.getBooleanExtra("game.isLocal", false)) {
                Dao<DiceGame, Long> db = Application.getHelper().getDiceGameDao();
                DiceGame game;
                try {
                    long id = Long.parseLong(intent.getStringExtra("game.id"));
                    game = db.queryForId(id);
                    load(game);
                } catch (SQLException e) {
                    // If the database read fails, the toast is shown and the activity is closed.
                    Toast.makeText(getActivity(), R.string.error_loading_game, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            } else if(intent.hasExtra("game.id")) {
                String newId = intent.getStringExtra("game.id");
                loadGameById(newId);
            }
        }
    }

    /**
     * Records the id for push matching, then requests the game. The interstitial is loaded at the
     * same time, so one can be ready for a later showAd.
     */
    private void loadGameById(String gameId) {
        this.gameId = gameId;
        V2GameGetRequest request = new V2GameGetRequest(gameId);
        BaseFragment.showSpinner("Loading game...");
        APIAsyncClient.run(request.toAPIRequest(), loadGameHandler);
        InterstitialManager.getInstance().loadAd();
    }

    /**
     * Merges a server game with the cached row that has the same gameId, then passes the winner to
     * load. Each path, including a database error, may pre-cache a tournament ad first.
     */
    private void compareCachedGame(DiceGame game) {
        // Stays 0 if player 1 has no state. With isGameLoad true, 0 is checked as turn 1.
        int turnCount = 0;
        if(game.getPlayer1().getState() != null)
            turnCount = game.getPlayer1().getState().getTurnCount();
        Dao<DiceGame, Long> db = Application.getHelper().getDiceGameDao();

        try {
            List<DiceGame> cachedGames = db.queryForEq("gameId", game.getGameId());
            // With no cached copy, the server game is shown unchanged.
            if (cachedGames.size() == 0) {
                if(AdController.adsEnabled() && (game.isTournament() && isTournamentAdTurn(turnCount, true)))
                    InterstitialManager.getInstance().cacheAd();
                load(game);
            } else {
                DiceGame cache = cachedGames.get(0);
                DiceGame latest = game;
                // A cache whose game version is equal or newer wins outright; for example, cache
                // v5 beats server v5. Otherwise the server game is the base, but each player's
                // cached state can replace the server's.
                if (cache.getVersion() >= game.getVersion()) {
                    latest = cache;

                }
                else {
                    //Take the better player state
                    if (cache.getPlayer1().getStateVersion() >= game.getPlayer1().getStateVersion()) {
                        // The cached player is kept when its state version is equal or newer.
                        // Rolled dice are still taken from the server player.
                        DicePlayer cachePlayer = cache.getPlayer1();
                        DiceState cacheState = cachePlayer.getState();
                        // If the turn is over and nothing remains to play, the roll set is cleared
                        // and the dice index reset to 0. Otherwise the cached index is kept, so a
                        // turn in progress resumes where it stopped.
                        if (cacheState != null && cacheState.isTurnOver() && !cacheState.isNeedsToPlay()) {
                            cacheState.clearDieRollSet();
                            latest.setRolledDiceIndex(0);
                        } else {
                            latest.setRolledDiceIndex(cache.getRolledDiceIndex());
                        }

                        cachePlayer.setState(cacheState);
                        cachePlayer.setRolledDice(game.getPlayer1().getRolledDice());
                        latest.setPlayer1(cachePlayer);
                    }

                    // Same rule for player 2. When both branches run, this one's rolled-dice index
                    // overwrites player 1's, because the index is stored once on the game.
                    if (cache.getPlayer2().getStateVersion() >= game.getPlayer2().getStateVersion()) {

                        DicePlayer cachePlayer = cache.getPlayer2();
                        DiceState cacheState = cachePlayer.getState();
                        if (cacheState != null && cacheState.isTurnOver() && !cacheState.isNeedsToPlay()) {
                            cacheState.clearDieRollSet();
                            latest.setRolledDiceIndex(0);
                        } else {
                            latest.setRolledDiceIndex(cache.getRolledDiceIndex());
                        }
                        cachePlayer.setState(cacheState);
                        cachePlayer.setRolledDice(game.getPlayer2().getRolledDice());
                        latest.setPlayer2(cachePlayer);
                    }

                    // A bonus roll used in the cache stays marked used even when the server copy
                    // does not show it.
                    if (cache.isUsedBonusRoll()) {
                        latest.setUsedBonusRoll(true);
                    }
                }

                // Game-over analytics fire only when the merged game is over, the cached one was
                // not, and the server status is not 2.
                if (latest.getGameOverDate() != null && cache.getGameOverDate() == null && game.getStatus() != 2) {
                    Application.getAnalytics().log(Analytics.GAME_gameover);
                    LimitedEvent.occur("GAME_COMPLETED");
                }

                // The bonus roll count always comes from the server response, even when the cache
                // wins.
                latest.setBonusRollCount(game.getBonusRollCount());
                // Recomputed from the merged game, so the ad check uses the state actually shown.
                if(latest.getPlayer1().getState() != null)
                    turnCount = latest.getPlayer1().getState().getTurnCount();

                // A load checks the next turn: a game loaded at turn 2 is checked as turn 3 and
                // caches an ad when 3 is listed.
                if(AdController.adsEnabled() && (game.isTournament() && isTournamentAdTurn(turnCount, true)))
                    InterstitialManager.getInstance().cacheAd();
                load(latest);
            }
        } catch (SQLException e) {
            // On a database error the server game is shown without any merge.
            if(AdController.adsEnabled() && (game.isTournament() && isTournamentAdTurn(turnCount, true)))
                InterstitialManager.getInstance().cacheAd();
            load(game);
        }
    }

    /**
     * A local game ("-1") is played by the subclass. Any other game sends its turn to the server,
     * and the reply goes through newTurnHandler.
     */
    public void playTurn(DiceGame game, DiceState state) {
        if (game.getGameId().equals("-1")) {
            playLocalTurn(game, state);
        } else {
            showSpinner();

            // In test mode, the rolls in the state are replayed against the player's preset dice
            // array, and the turn is refused if any die differs.
            if (Config.isTestMode()) {
                long userId = Preferences.getInstance().getUserId();
                int[] diceArray;
                // The current user's dice are player 1's when their user id matches; otherwise
                // they are player 2's.
                if (game.getPlayer1().getUserId() == userId) {
                    diceArray = game.getPlayer1().getRolledDice();
                }
                else {
                    diceArray = game.getPlayer2().getRolledDice();
                }

                // Start out with the array {0,1,2,3,4}
                int[] currentlyShowingDice = new int[] {0,1,2,3,4};
                int currentlyShowingDiceIdx = 4; // Idx of the highest element in currentlyShowingDice
                // Slot i shows diceArray[currentlyShowingDice[i]]. If the first roll keeps slots 0
                // and 2, the slots become {0,5,2,6,7}, and the next roll's slot 1 must equal
                // diceArray[5].
                for(List<DieRoll> multipleDiceRoll : state.getRolls()) {
                    // Restarts for each roll, because each roll lists its dice in slot order, at
                    // most five.
                    int i = 0;
                    for (DieRoll individualDieRoll : multipleDiceRoll) {
                        // On a mismatch the rolls and dice are logged as JSON, "Invalid state" is
                        // shown, and the method returns before any request is sent.
                        if (individualDieRoll.getDie() != diceArray[currentlyShowingDice[i]]) {
                            hideSpinner();
                            Gson gson = new Gson();
                            Log.w(TAG, gson.toJson(state.getRolls()));
                            Log.w(TAG, gson.toJson(diceArray));
                            Toast.makeText(getActivity(), "Invalid state", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // A die that isn't kept is replaced by the next one from diceArray
                        if (!individualDieRoll.isKept()) {
                            currentlyShowingDiceIdx++;
                            currentlyShowingDice[i] = currentlyShowingDiceIdx;
                        }
                        i++;
                    }
                }
            }

            TurnCreateRequest request = new TurnCreateRequest(game, state);
            Gson gson = new Gson();
            GameContext.getInstance().log().d(TAG, "state: " + gson.toJson(state));
            GameContext.getInstance().log().d(TAG, "turn request: " + gson.toJson(request));

            APIAsyncClient.run(request.toAPIRequest(), newTurnHandler);

            // The summary is deleted as soon as the request is queued, without waiting for the
            // reply; save deletes it again when the reply succeeds.
            deleteSummary(game);
        }
    }

    /**
     * Does nothing for a null game. A local game is recreated. An online game starts a new game
     * against the other player with allowDuplicate set, and loadGameHandler shows it.
     */
    protected void rematch(DiceGame baseGame) {
        if (baseGame != null) {
            if (baseGame.getGameId().equals("-1")) {
                createLocalGame();
            } else {
                V2GameCreateRequest gameCreateRequest = new V2GameCreateRequest();
                gameCreateRequest.setAllowDuplicate(true);

                // The opponent is whichever player's user id differs from the stored user id.
                DicePlayer opponent = baseGame.getPlayer1().getUserId() == prefs.getUserId() ?
                        baseGame.getPlayer2() :
                        baseGame.getPlayer1();
                gameCreateRequest.setOpponentUserId(opponent.getUserId());
                APIAsyncClient.run(gameCreateRequest.toAPIRequest(), loadGameHandler);
            }
        }
    }

    /**
     * Sends a turn with no state, the resigned flag set and the caller's state version. The reply
     * is handled like a normal turn.
     */
    protected void forfeit(DiceGame baseGame, long stateVersion) {
        TurnCreateRequest request = new TurnCreateRequest(baseGame,null);
        request.setResigned(true);
        request.setStateVersion(stateVersion);

        APIAsyncClient.run(request.toAPIRequest(), newTurnHandler);
    }

    /**
     * Like forfeit but flagged as declined, and no state version is set.
     */
    protected void decline(DiceGame baseGame) {
        TurnCreateRequest request = new TurnCreateRequest(baseGame, null);
        request.setDeclined(true);

        APIAsyncClient.run(request.toAPIRequest(), newTurnHandler);
    }

    /**
     * A local game updates its existing row. A server game replaces its cached rows and summaries.
     * SQL errors are logged and swallowed, so callers go on even if nothing was saved.
     */
    public void save(DiceGame game) {
        Dao<DiceGame, Long> db = Application.getHelper().getDiceGameDao();
        Dao<DiceGameSummary, Long> diceGameSummaryDao = Application.getHelper().getDiceGameSummaryDao();

        try {
            Dao<DiceGameSummary, Long> summaryDb = diceGameSummaryDao;
            if("-1".equals(game.getGameId())) {
                game.setRandom(true);
                // The local row is found by the game's own database id, and that id is set again
                // before the update.
                DiceGame cachedGame = db.queryForId(game.getId());
                game.setId(cachedGame.getId());
                db.update(game);
            } else {
                List<DiceGame> cachedGames = db.queryForEq("gameId", game.getGameId());
                if (cachedGames.size() > 0) {
                    DiceGame cachedGame = cachedGames.get(0);

                    // check if game is over, and it wasn't over before
                    if (cachedGame.getGameOverDate() == null &&
                            game.getGameOverDate() != null &&
                            game.getStatus() != 2) {
                        Application.getAnalytics().log(Analytics.GAME_gameover);
                        LimitedEvent.occur("GAME_COMPLETED");

                        // A finished tournament game also logs the user's five-of-a-kind count,
                        // score, tournament id and type for the current tournament.
                        if(game.isTournament()) {
                            TournamentDto tournamentDto = TournamentController.getInstance().getCurrentTournament();
                            InventoryManager.getInstance().getCommodity(Config.CURRENCY.getCommodityId());
                            DicePlayer user;

                            if (game.getPlayer1().getUserId() == prefs.getUserId()) {
                                user =  game.getPlayer1();
                            } else {
                                user = game.getPlayer2();
                            }

                            DiceGame.GamePlayers gamePlayer1 = game.getPlayer1().getUserId() == prefs.getUserId() ? DiceGame.GamePlayers.PLAYER1 : DiceGame.GamePlayers.PLAYER2;
                            Params params = new Params().put("5_of_a_kind", game.getNumberOf5ofaKind(gamePlayer1))
                                                        .put("total_score", user.getScore())
                                                        .put("tournament_id", tournamentDto.getId())
                                                        .put("type", tournamentDto.getType().getValue());
                            Application.getAnalytics().log(Analytics.MIXPANEL_TournamentGameEnd, params);
                        }
                    }
                }

                // Summaries are deleted even when no cached game existed.
                List<DiceGameSummary> summaries = summaryDb.queryForEq("gameId", game.getGameId());
                summaryDb.delete(summaries);

                // Deleting and then creating, rather than updating, leaves one row for this gameId
                // from this call.
                db.delete(cachedGames);
                db.create(game);
            }
        } catch (java.sql.SQLException e) {
            GameContext.getInstance().log().e(TAG, "SQL exception", e);
        }
    }

    /**
     * Removes the list summaries for one game; SQL errors are only logged.
     */
    private void deleteSummary(DiceGame game) {
        Dao<DiceGameSummary, Long> db = Application.getHelper().getDiceGameSummaryDao();
        try {
            List<DiceGameSummary> gameSummary = db.queryForEq("gameId", game.getGameId());
            db.delete(gameSummary);
        } catch (java.sql.SQLException e) {
            GameContext.getInstance().log().e(TAG, "SQL exception", e);
        }
    }

    private void error() {
        Toast.makeText(Application.getContext(),
                R.string.having_some_network_issues_,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns true only for the forfeit and rematch items, so the framework can pass other
        // items on.
        boolean handled = true;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_forfeit) {
            promptForfeit();
        } else if (itemId == R.id.menu_rematch) {
            promptRematch();
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Reads the ad turns as a comma list from remote settings, "3,7,9" by default. Entries must be
     * plain integers, since Integer.valueOf rejects spaces. isGameLoad adds one so a load checks
     * the turn about to be played.
     */
    public static boolean isTournamentAdTurn(int currentTurn, boolean isGameLoad) {
        if(isGameLoad)
            currentTurn += 1;

        String turns = Settings.getString("tournament_turns_to_show_ads", "3,7,9");
        String[] turnsArray = turns.split(",");
        for(String stringTurn : turnsArray) {
            int turn = Integer.valueOf(stringTurn);
            if(turn == currentTurn)
                return true;
        }

        return false;
    }
}
