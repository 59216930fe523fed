/*
 * Keeps the game on screen in step with GameManager and turns server results into
 * GameControllerCallbacks calls. Playing, forfeiting, declining and do-overs go through
 * GameManager with listeners that hide the spinner, clear turnPosting and reload the game by id.
 * setGame is the single place that tells the UI whether a game is new or refreshed, and it
 * auto-plays a pending turn when nothing is posting. The constructor registers on the event bus,
 * so destroy must be called to unregister.
 */
package com.renvifen.core.game.controller;

import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SizeLimitedLinkedList;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;

import java.util.List;
import java.util.Map;

public class GameController
{
    /**
     * The game currently shown; it is null before the first load and after destroy.
     */
    private DiceGame game;
    /**
     * May be null; every callback call is guarded, so events are simply dropped when no callbacks
     * are set.
     */
    private GameControllerCallbacks callbacks;
    /**
     * Set before any turn or do-over post and cleared in each listener outcome, so setGame does
     * not start a second play while one is in flight.
     */
    private boolean turnPosting;

    public GameController()
    {
        // Registration lets onEventMainThread receive GameUpdatedEvent; destroy undoes it.
        Application.getEventBus().register(this);
    }

    public DiceGame getGame()
    {
        return game;
    }

    public void play(DiceGame game, DiceState state)
    {
        // Set first so that any setGame call during the post cannot start play again.
        turnPosting = true;
        GameManager.playTurn(game, state, getTurnPostListener());
    }

    public void requestDoOver(final DiceGame game, final boolean updateClaimables)
    {
        turnPosting = true;

        GameManager.requestDoOver(game, updateClaimables, new TurnPostListener() {
            @Override
            public void onTurnPosted(String gameId, List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> pvpRewards, PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext) {
                hideSpinner();
                turnPosting = false;
                // Reads the game again from GameManager, because the stored copy may differ from
                // the game object passed in.
                DiceGame game = GameManager.getGame(gameId);
                if (game != null) {
                    game.setPendingBonusRollUsed(false);
                    // Using a bonus roll accepts the game
                    game.setGameAccepted(true);
                }

                setGame(gameId);
                LimitedEvent.occur(GameFragment.DO_OVER_SUCCEEDED);
                // Searches the unclaimed rewards only when updateClaimables is true; otherwise the
                // reward passed to callbacks is null.
                UnclaimedReward bonusRollReward = updateClaimables ? FP.find(new Predicate<UnclaimedReward>() {
                    @Override
                    public boolean apply(UnclaimedReward unclaimedReward)
                    {
                        return unclaimedReward.getItemType() == UnclaimedReward.RewardType.DoOver;
                    }
                }, SpecialEventManager.getInstance().getUnclaimedRewards()) : null;
                if (callbacks != null) {
                    callbacks.onDoOverPosted(gameId, bonusRollReward);
                }
            }

            @Override
            public void onConflict(String gameId) {
                hideSpinner();
                turnPosting = false;
                SafeToast.show(R.string.error_state_sync, Toast.LENGTH_SHORT);
                setGame(gameId);
            }

            @Override
            public void onFailure(FailureReason reason) {
                hideSpinner();
                turnPosting = false;
                DiceGame game = getGame();
                // An expired game goes to onGameExpired instead of the error toast; unlike the
                // turn listener, this path never calls onTurnPostFailure.
                if (game != null && game.isExpired()) {
                    if (callbacks != null) {
                        callbacks.onGameExpired();
                    }
                    return;
                }

                toastErrorForReason(reason);
            }
        });
    }

    /**
     * Each call returns a new listener; play, forfeit and decline all share this behaviour, so
     * their results arrive through the same callbacks.
     */
    private TurnPostListener getTurnPostListener()
    {
        return new TurnPostListener() {
            @Override
            public void onTurnPosted(String gameId, List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> pvpRewards, PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext) {
                hideSpinner();
                turnPosting = false;
                DiceGame game = GameManager.getGame(gameId);
                if (game != null) {
                    //Reset the bonus roll used flag for pending games
                    game.setPendingBonusRollUsed(false);
                    Application.getAnalytics().log(new OtherEvents.TurnPosted(game.getGameId(), game.getDevicePlayer().getTurnCount(), game.getDevicePlayer().getScore() < game.getOpponentPlayer().getScore()));
                    // This fires when player 1 has just finished their first turn in a phantom
                    // game and play has passed to the other side, which marks the phantom invite
                    // as sent.
                    if(game.isPhantom() && game.isTheirTurn() && game.getPlayer1().getState().getTurnCount() == 1 && game.getPlayer1().getState().isTurnOver()){
                        if(callbacks != null){
                            callbacks.onPhantomInviteSent();
                        }
                    }
                }

                // turnPosting is already false at this point, so setGame may auto-play if the
                // active player still needs to play, before onTurnPosted is delivered.
                setGame(gameId);

                if(callbacks != null){
                    callbacks.onTurnPosted(completedAchievements, pvpRewards, pvpStatistics, rewardContext);
                }
            }

            @Override
            public void onConflict(String gameId) {
                // On a version conflict the server's copy is loaded through setGame, which
                // discards the local turn.
                hideSpinner();
                turnPosting = false;
                SafeToast.show(R.string.error_state_sync, Toast.LENGTH_SHORT);
                setGame(gameId);
            }

            @Override
            public void onFailure(FailureReason reason) {
                hideSpinner();
                turnPosting = false;
                DiceGame game = getGame();
                if (game != null && game.isExpired()) {
                    if (callbacks != null) {
                        callbacks.onGameExpired();
                    }
                    return;
                }

                toastErrorForReason(reason);
                if (callbacks != null) {
                    callbacks.onTurnPostFailure(reason);
                }
            }
        };
    }

    private void toastErrorForReason(FailureReason reason)
    {
        SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
    }

    public void loadGame(String gameId)
    {
        setGame(gameId);
    }

    /**
     * This sets the game directly instead of going through setGame, so it always reports
     * onGameLoaded, even for a different game id, and never auto-plays.
     */
    public void onGameRewind(String gameId)
    {
        DiceGame game = GameManager.getGame(gameId);
        if (game != null) {
            this.game = game;
            game.setJustRewound(true);
            if (callbacks != null) {
                callbacks.onGameLoaded(game);
            }
        }
    }

    public void onGameReplay(String gameId)
    {
        DiceGame game = GameManager.getGame(gameId);
        if (game != null) {
            this.game = game;
            if (callbacks != null) {
                callbacks.onGameLoaded(game);
            }
        }
    }

    public void forfeit(DiceGame game)
    {
        // It passes the device player's state version, and success comes back through the shared
        // turn listener's onTurnPosted.
        GameManager.forfeit(game, game.getDevicePlayer().getStateVersion(), getTurnPostListener());
    }

    public void decline(DiceGame game)
    {
        // Declining a promoted-buddy game records the limited event, and confirming one resets it.
        if (game.getStartContext() == Enums.StartContext.PromotedBuddy) {
            LimitedEvent.occur(SuggestedUsersManager.PROMOTED_BUDDY_DECLINED);
        }
        GameManager.decline(game, getTurnPostListener());
    }

    public void confirm(DiceGame game)
    {
        // Only a local change is saved through GameManager; no request is built here.
        game.setGameAccepted(true);
        if (game.getStartContext() == Enums.StartContext.PromotedBuddy) {
            LimitedEvent.reset(SuggestedUsersManager.PROMOTED_BUDDY_DECLINED);
        }
        GameManager.save(game);
    }

    public void rematch(DiceGame game)
    {
        // A successful rematch yields a new game id, so setGame reports it through
        // onNewGameLoaded.
        GameManager.rematch(game, null, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                hideSpinner();
                setGame(gameId);
            }

            @Override
            public void onFailure(FailureReason reason) {
                hideSpinner();
                SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
            }
        });
    }

    private void hideSpinner()
    {
        SpinnerHelper.hideSpinner();
    }

    private void setGame(String gameId)
    {
        // An id that GameManager does not know is ignored, and the current game is left unchanged.
        DiceGame game = GameManager.getGame(gameId);
        if (game != null) {
            setGame(game);
        }
    }

    /**
     * This reports onNewGameLoaded when there was no game or the id changed, otherwise
     * onGameLoaded. For example, going from game "A" to "A" calls onGameLoaded, while going from
     * "A" to "B" calls onNewGameLoaded(A, B). It then posts the active player's state if that
     * state needs to play.
     */
    private void setGame(DiceGame newGame)
    {
        DiceGame oldGame = game;
        game = newGame;

        if (oldGame == null || !oldGame.getGameId().equals(newGame.getGameId())) {
            if (callbacks != null) {
                callbacks.onNewGameLoaded(oldGame, newGame);
            }
        } else {
            if (callbacks != null) {
                callbacks.onGameLoaded(game);
            }
        }

        // The turnPosting guard stops this step from calling play again while a turn is already
        // being posted.
        if (!turnPosting
                && newGame.getActivePlayer().getState() != null
                && newGame.getActivePlayer().getState().isNeedsToPlay()) {
            play(newGame, newGame.getActivePlayer().getState());
        }
    }

    /**
     * This prompts only when the device user is player 2, the game has a real id (not "-1"), is
     * new (status 1), is not yet accepted, and its id is not among the stored prompted ids.
     */
    public boolean shouldPromptAccept(DiceGame newGame)
    {
        SizeLimitedLinkedList<String> gameIdsAcceptPrompted = Application.getStorage().get("KEY_GAME_IDS_ACCEPT_PROMPTED", SizeLimitedLinkedList.class);
        // status 1: new game
        return newGame != null
                && !"-1".equals(newGame.getGameId())
                && Preferences.getInstance().getUserId() == newGame.getPlayer2().getUserId()
                && !newGame.isGameAccepted()
                && newGame.getStatus() == 1
                && (gameIdsAcceptPrompted == null || !gameIdsAcceptPrompted.contains(newGame.getGameId()));
    }

    public void markGameIdAcceptPrompted(String gameId)
    {
        SizeLimitedLinkedList<String> gameIdsAcceptPrompted = Application.getStorage().get("KEY_GAME_IDS_ACCEPT_PROMPTED", SizeLimitedLinkedList.class);
        // A missing list, or a stored list with a max size other than 5, is replaced by an empty
        // list of 5, so earlier prompted ids are lost.
        if (gameIdsAcceptPrompted == null || gameIdsAcceptPrompted.getMaxSize() != 5) {
            gameIdsAcceptPrompted = new SizeLimitedLinkedList<>(5);
        }
        gameIdsAcceptPrompted.add(gameId);
        Application.getStorage().put("KEY_GAME_IDS_ACCEPT_PROMPTED", gameIdsAcceptPrompted);
    }

    public void setCallbacks(GameControllerCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    /**
     * The event bus calls this for every GameUpdatedEvent; updates for other games are ignored.
     */
    public void onEventMainThread(GameUpdatedEvent event)
    {
        if (game != null && game.getGameId().equals(event.gameId)) {
            setGame(event.gameId);
        }
    }

    /**
     * Callbacks are left set, but once unregistered no game updates arrive.
     */
    public void destroy()
    {
        game = null;
        Application.getEventBus().unregister(this);
    }

    public void onInventoryChanged()
    {
        reloadGame();
    }

    /**
     * Running setGame again with the same game takes the onGameLoaded branch and may auto-play a
     * pending turn.
     */
    public void reloadGame()
    {
        if (game != null) {
            setGame(game);
        }
    }
}
