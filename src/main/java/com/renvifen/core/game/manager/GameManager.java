/*
 * Static front door for dice-game operations that picks one of three manager instances, created
 * once at class load, and forwards each call to it. A call that has a DiceGame is routed by the
 * game's own flags: local first, then isDms, and otherwise the API manager. A call that has only
 * an opponent id can reach the local or API manager but never the master one. Most PvP creation
 * calls wrap the listener with an ad placement, while tournament, sit-and-go and ranked creation
 * pass it through unchanged. Reads, cache clearing and list-update posts go to static
 * BaseGameManager methods, so all three managers share one set of cached games and summaries.
 */
package com.renvifen.core.game.manager;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.functional.PartialFunction;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.impls.ApiGameManager;
import com.renvifen.core.game.manager.impls.BaseGameManager;
import com.renvifen.core.game.manager.impls.LocalGameManager;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GameManager {
    //Dice Games Manager to route requests to the appropriate manager.
    private static ApiGameManager apiGameManager = new ApiGameManager();
    private static LocalGameManager localGameManager = new LocalGameManager();
    /**
     * Only getManager(DiceGame) returns this instance, for games whose isDms() is true.
     */
    private static MasterGameManager masterGameManager = new MasterGameManager();

    public static void forfeit(DiceGame game, long turnIndex, TurnPostListener listener) {
        getManager(game).forfeit(game, turnIndex, listener);
    }

    public static void playTurn(DiceGame game, DiceState state, TurnPostListener listener) {
        getManager(game).playTurn(game, state, listener);
    }

    public static void requestDoOver(DiceGame game, boolean doCheckGlobal, TurnPostListener listener) {
        getManager(game).requestDoOver(game, doCheckGlobal, listener);
    }

    public static void rematch(DiceGame game, Enums.StartContext startContext, LoadGameListener listener) {
        // The rematch is routed by the existing game, but the new game's listener always gets the
        // PvP-match ad placement.
        getManager(game).rematch(game, startContext, AdManager.wrapWithPlacement(AdPlacement.GameCreatedPvpMatch, listener));
    }

    public static void createPromotedBuddyGame(long opponent, Enums.StartContext startContext, LoadGameListener listener) {
        getManager(opponent).createPromotedBuddyGame(opponent, startContext, AdManager.wrapWithPlacement(AdPlacement.GameCreatedPvpMatch, listener));
    }

    public static void createMotdGame(long opponent, Enums.StartContext startContext, LoadGameListener listener) {
        // Same routing as createGame(long, ...), but with the match-of-the-day placement instead
        // of the PvP one.
        getManager(opponent).createMotdGame(opponent, startContext, AdManager.wrapWithPlacement(AdPlacement.GameCreatedMatchOfTheDay, listener));
    }

    public static void createGame(long opponent, Enums.StartContext startContext, LoadGameListener listener) {
        getManager(opponent).createGame(opponent, startContext, AdManager.wrapWithPlacement(AdPlacement.GameCreatedPvpMatch, listener));
    }

    public static void createGame(String username, Enums.StartContext startContext, LoadGameListener listener) {
        // A username cannot mean a local game, so this overload skips getManager and always uses
        // the API manager.
        apiGameManager.createGame(username, startContext, AdManager.wrapWithPlacement(AdPlacement.GameCreatedPvpMatch, listener));
    }

    // An opponent id of -1 stands for a local game
    private static BaseGameManager getManager(long opponent){
        // Any other id, including 0 or negative values besides -1, goes to the API manager.
        return (opponent == -1) ? localGameManager : apiGameManager;
    }

    public static void decline(DiceGame game, TurnPostListener listener) {
        getManager(game).decline(game, listener);
    }

    public static List<DiceGameSummary> getSummaries() {
        return BaseGameManager.getSummaries();
    }

    public static List<DiceGame> getGames() {
        return BaseGameManager.getGames();
    }

    public static void createTournamentGame(String tier, int expectedEntryCost, CommodityKey expectedCommodityKey, boolean acceptNewGames, Enums.StartContext startContext, LoadGameListener listener) {
        // Unlike the PvP paths, the listener is passed on without an ad placement wrapper; the
        // same holds for sit-and-go and ranked creation.
        apiGameManager.createTournamentGame(tier, expectedEntryCost, expectedCommodityKey, acceptNewGames, startContext, listener);
    }

    public static void createSitAndGoGame(int buyInAmount, int expectedEntryCost, CommodityKey expectedCommodityKey, Enums.StartContext startContext, LoadGameListener listener) {
        apiGameManager.createSitAndGoGame(buyInAmount, expectedEntryCost, expectedCommodityKey, startContext, listener);
    }

    public static void createRandomGame(LoadGameListener listener) {
        apiGameManager.createRandomGame(AdManager.wrapWithPlacement(AdPlacement.GameCreatedPvpMatch, listener));
    }

    public static void createPhantomGame(String name, LoadGameListener listener) {
        apiGameManager.createPhantomGame(name, AdManager.wrapWithPlacement(AdPlacement.GameCreatedPvpMatch, listener));
    }

    public static void createRankedGame(String rankedSeasonKey, int expectedEntryCost, CommodityKey expectedCommodityKey, LoadGameListener listener) {
        apiGameManager.createRankedGame(rankedSeasonKey, expectedEntryCost, expectedCommodityKey, listener);
    }

    public static void save(DiceGame gameToSave) {
        // Saving goes through the game's own manager, so local, master and API games are each
        // persisted by their own implementation.
        BaseGameManager manager = getManager(gameToSave);
        manager.save(gameToSave);
    }
    public static DiceGameSummary getSummary(String gameId) {
        return BaseGameManager.getSummary(gameId);
    }
    public static DiceGame getGame(String gameId) {
        return BaseGameManager.getGame(gameId);
    }
    public static List<Prize> getIncentives(String gameId) {
        return BaseGameManager.getIncentives(gameId);
    }

    private static BaseGameManager getManager(DiceGame game) {
        // isLocal is checked before isDms, so a game reporting both is handled by the local
        // manager.
        return (game.isLocal()) ? localGameManager : (game.isDms()) ? masterGameManager : apiGameManager;
    }

    public static void updateSummaries(){
        // Only the API manager fetches, so local games are not refreshed by this call.
        apiGameManager.fetchSummaries();
    }

    public static void removeGlobalFreeDoOver() {
        // Walks every cached game and clears the global free do-over only when it is really the
        // device player's turn and a do-over status exists; the null check guards the two later
        // calls.
        for (DiceGame diceGame : getGames()){
            if (diceGame.isReallyYourTurn() && null != diceGame.getDevicePlayer().getDoOverStatus() && diceGame.getDevicePlayer().getDoOverStatus().hasGlobalFreeDoOver()) {
                diceGame.getDevicePlayer().getDoOverStatus().setHasGlobalFreeDoOver(false);
                // Each changed game is saved through its own manager so the cleared flag persists.
                save(diceGame);
            }
        }
    }

    public static void updateGame(String gameId){
        apiGameManager.fetchGame(gameId);
    }

    public static void clearCachedGame(String gameId) {
        BaseGameManager.clearCachedGame(gameId);
    }

    public static void deleteGame(String gameId){
        // Clearing the summary also posts a game-list update, so listeners hear of the removal
        // before any server call.
        clearCachedGame(gameId);
        clearCachedSummary(gameId);
        // Only numeric game ids are deleted on the server
        try{
            // Used only as a check: a non-numeric id throws and skips the server delete. For
            // example "12345" is deleted on the server, while a non-numeric id only posts a second
            // list update.
            Long.parseLong(gameId);
            BaseGameManager.deleteOnServer(gameId, Preferences.getInstance().getUserId());
        }catch (Exception ignored){
            // The catch takes any exception, so a failure inside deleteOnServer or Preferences
            // also ends here instead of propagating.
            BaseGameManager.postGameListUpdated();
        }
    }

    public static void clearCachedSummary(String gameId) {
        BaseGameManager.clearCachedSummary(gameId);
        // Every summary removal is followed by a list-update post, whichever caller triggered it.
        BaseGameManager.postGameListUpdated();
    }

    public static void nudge(String gameId){
        apiGameManager.nudge(gameId);
    }

    public static String createLocalGame() {
        return LocalGameManager.createLocalGame().getGameId();
    }

    public static int getPendingSpentBonusRolls(){
        // Counts cached games whose pending bonus roll is marked used; summaries with no cached
        // game are skipped. With three summaries, one missing game and one pending game, the
        // result is 1.
        int number = 0;
        for (DiceGameSummary summary : getSummaries()){
            DiceGame game = getGame(summary.getGameId());
            if (game != null) {
                number+= (game.isPendingBonusRollUsed()) ? 1 : 0;
            }
        }
        return number;
    }

    public static void onGameOverMomentShown(String gameId) {
        apiGameManager.onGameOverMomentShown(gameId);
    }

    public static void onEogoShown(String gameId) {
        apiGameManager.onEogoShown(gameId);
    }

    public static List<DiceGameSummary> getSummariesForOpponent(final long userId) {
        return FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary object) {
                // Null summaries are dropped here instead of causing an exception.
                return (object != null && userId == object.getOpponentUserId());
            }
        }, getSummaries());
    }

    public static List<DiceGame> getGamesForOpponent(final long userId){
        // apply picks the summaries for this opponent and evaluate loads each full game; getGame
        // can return null when the game is not cached.
        List<DiceGame> list =  FP.partialMap(new PartialFunction<DiceGameSummary, DiceGame>(){

            @Override
            public DiceGame evaluate(DiceGameSummary g) {
                return getGame(g.getGameId());
            }

            @Override
            public boolean apply(DiceGameSummary object) {
                // Unlike getSummariesForOpponent, there is no null check on the summary here.
                return (object.getOpponentUserId() == userId);
            }
        }, getSummaries());

        // Removes every null left by summaries whose game was not cached, so callers get only real
        // games.
        list.removeAll(Collections.singleton((Object) null));
        return list;
    }


    public static Date getLastGameOverDate(long opponentId) {
        Date latest = null;
        for (DiceGame game : getGamesForOpponent(opponentId)) {
            if (game.getGameOverDate() != null){
                // before is strict, so among equal dates the first one seen is kept; games without
                // a game-over date are ignored, and the result stays null when no game has one.
                if (latest == null || latest.before(game.getGameOverDate())){
                    latest = game.getGameOverDate();
                }
            }
        }
        return latest;
    }
}
