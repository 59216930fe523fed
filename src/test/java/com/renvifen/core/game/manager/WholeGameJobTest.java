package com.renvifen.core.game.manager;

import static com.renvifen.core.game.JobSetup.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceGame.ScoreTypes;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.jarcore.login.datasource.UserCreateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import start.WithServer;

/**
 * Two users play a whole game through GameManager / ApiGameManager against the server stand-in:
 * each turn is fetched, rolled from the server's RolledDice pool (holding dice between rolls),
 * scored by ScoreCalculator and posted; the server's winner is the user with the higher total.
 */
@RunWith(RobolectricTestRunner.class)
public class WholeGameJobTest extends WithServer {

    @Test
    public void twoUsersPlayAGameToItsEnd() {
        Set<Object> earlier = JobSetup.inFlight();
        UserCreateResponse ann = JobSetup.guest("Ann");
        UserCreateResponse bob = JobSetup.guest("Bob");

        // Ann challenges Bob by user name
        JobSetup.switchTo(ann);
        AtomicReference<String> created = new AtomicReference<>();
        GameManager.createGame("Bob", Enums.StartContext.Username, new LoadGameListener() {
            @Override
            public void onGame(String response) {
                created.set(response);
            }

            @Override
            public void onFailure(FailureReason failureReason) {
                created.set("failed");
            }
        });
        await("game created", () -> created.get() != null, 15000);
        String gameId = created.get();
        assertEquals(ann.getUserId(), GameManager.getGame(gameId).getCurrentPlayerId());

        for (int turn = 0; turn < 26; turn++) {
            UserCreateResponse me = turn % 2 == 0 ? ann : bob;
            // the game list refresh and game fetches the program started after the last turn are done
            JobSetup.settle(earlier, 15000);
            JobSetup.switchTo(me);
            // this user's device fetches the game afresh
            GameManager.clearCachedGame(gameId);
            GameManager.updateGame(gameId);
            await("game fetched", () -> GameManager.getGame(gameId) != null, 15000);
            assertEquals(me.getUserId(), GameManager.getGame(gameId).getCurrentPlayerId());
            DiceGame game = GameManager.getGame(gameId);
            assertTrue(game.isReallyYourTurn());
            game.prepareTurn(me.getUserId());
            DicePlayer player = game.getDevicePlayer();

            // first roll takes the first five values of the server's pool; hold the dice showing the
            // most common face and roll the rest twice more (the last die always rolls: with all five
            // held a roll rolls none and does not count)
            int[] pool = player.getRolledDice();
            JobSetup.Roller roller = new JobSetup.Roller();
            game.roll(roller, 5, player, false);
            int[] dice = game.getCurrentTurn();
            for (int i = 0; i < 5; i++) {
                assertEquals(pool[i], dice[i]);
            }
            int face = mostCommon(dice);
            for (int i = 0; i < 5; i++) {
                roller.held[i] = dice[i] == face && i < 4;
            }
            game.roll(roller, 5, player, false);
            game.roll(roller, 5, player, false);
            assertTrue(player.getState().getMove() >= 2);

            ScoreTypes row = ScoreTypes.values()[turn / 2];
            int score = ScoreCalculator.calculate(row, game.getCurrentTurn(), game.hasPlayedFiveOfKind(player));
            DiceState state = game.play(row, score);

            AtomicReference<String> posted = new AtomicReference<>();
            GameManager.playTurn(game, state, new TurnPostListener() {
                @Override
                public void onTurnPosted(String response, List<AchievementWithProgressDto> completedAchievements,
                                         Map<String, List<Prize>> prizes, PVPStatsGetResponse pvpStatistics,
                                         EndGameRewardContext endGameRewardContext) {
                    // the game the server answered with, as the program saved it
                    DiceGame answered = GameManager.getGame(response);
                    posted.set(answered.getDevicePlayer().getState().getTurnCount() + " turns, next " + answered.getCurrentPlayerId());
                }

                @Override
                public void onFailure(FailureReason failureReason) {
                    posted.set("failed");
                }

                @Override
                public void onConflict(String response) {
                    posted.set("conflict");
                }
            });
            await("turn posted", () -> posted.get() != null, 15000);
            long next = turn == 25 ? -1 : (turn % 2 == 0 ? bob : ann).getUserId();
            assertEquals((turn / 2 + 1) + " turns, next " + next, posted.get());
        }

        // Ann sees the end of the game with the server's verdict
        JobSetup.switchTo(ann);
        GameManager.updateGame(gameId);
        await("finished game", () -> GameManager.getGame(gameId).isGameOver(), 15000);
        DiceGame game = GameManager.getGame(gameId);
        int annTotal = game.getScore(game.getPlayer1().getState(), DiceGame.SubScoreTypes.TOTAL);
        int bobTotal = game.getScore(game.getPlayer2().getState(), DiceGame.SubScoreTypes.TOTAL);
        assertEquals(13, game.getPlayer1().getState().getTurnCount());
        assertEquals(13, game.getPlayer2().getState().getTurnCount());
        assertNotNull(game.getGameOverDate());
        if (annTotal == bobTotal) {
            assertEquals(5, game.getStatus());
        } else {
            assertEquals(4, game.getStatus());
            assertEquals(annTotal > bobTotal ? ann.getUserId() : bob.getUserId(), game.getWinningPlayerId());
        }
    }

    private static int mostCommon(int[] dice) {
        int[] count = new int[7];
        int best = dice[0];
        for (int d : dice) {
            if (++count[d] > count[best]) {
                best = d;
            }
        }
        return best;
    }
}
