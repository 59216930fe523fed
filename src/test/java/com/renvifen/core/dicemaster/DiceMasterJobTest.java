package com.renvifen.core.dicemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renvifen.core.dicemaster.submenu.DmsSubmenuActivity;
import com.renvifen.core.dicemaster.activities.DmsSeasonLeaderboardsActivity;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.GameBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiceMasterJobTest extends WithServer {
    private static final String[] ROWS = {"onesrow", "twosrow", "threesrow", "foursrow", "fivesrow", "sixesrow", "threeofakindrow",
            "fourofakindrow", "fullhouserow", "smallstraightrow", "largestraightrow", "fiveofakindrow", "chancerow"};

    /**
     * Plays the tower game on from row {@code from} to row {@code to}, one roll a turn, waiting each turn for the
     * master's reply; a rewind offered over the board (the player behind) is declined with Risk it, as a player does.
     */
    private static void playOneRollATurn(Host host, int from, int to) {
        System.setProperty("settle", "500");
        try {
            for (int i = from; i < to; i++) {
                View risk = host.current().findViewById(com.renvifen.dice.free.R.id.riskButton);
                if (i > from && risk != null && risk.isShown()) {
                    host.step("tap id:riskButton");
                }
                host.step("tap id:rollButton");
                host.step("tap id:" + ROWS[i]);
                host.step("tap id:playButton");
                host.step("wait 2500");
            }
        } finally {
            System.clearProperty("settle");
        }
        host.settle(3000);
    }

    /**
     * The Dice Master submenu (season, my summary) and its season leaderboards; the tower's Info shows its
     * skin's three pages.
     */
    @Test
    public void submenuAndSeasonLeaderboards() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/dicemaster"));
        host.launch("dice://game/dicemaster/open");
        assertEquals(DmsSubmenuActivity.class, host.current().getClass());
        host.step("tap id:leftButton");
        assertEquals(DmsSeasonLeaderboardsActivity.class, host.current().getClass());
        host.step("launch dice://game/dicemaster/open?towerid=tower-1");
        assertEquals(DiceMasterTowerActivity.class, host.current().getClass());
        host.step("menu action_info");
        host.find("text:Climb the tower");
        host.step("tap id:rightArrow");
        host.step("tap id:rightArrow");
        host.step("tap text:Let's play!");
        assertEquals(DiceMasterTowerActivity.class, host.current().getClass());
    }

    /**
     * The tower, a tower game (each turn, and the master's reply after its delay), the free rewind
     * taken while losing, and after the lost fresh game a resurrect, still offered after Home's fetches, that
     * keeps the player at the same master.
     */
    @Test
    public void towerGameAndResurrect() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/dicemaster-tower"));
        host.launch(null);
        host.settle(3000); // Home fetches the towers
        host.step("launch dice://game/dicemaster/open?towerid=tower-1");
        assertEquals(DiceMasterTowerActivity.class, host.current().getClass());
        host.find("text:Pip");
        host.step("tap text:Challenge");
        assertEquals(GameActivity.class, host.current().getClass());
        TowerController tower = DiceMasterManager.getInstance().getTower("tower-1");
        String gameId = tower.getTowerStatus().getCurrentGameId();

        // a turn on the ones row: after its delay the master's reply is applied; it leads, and a free rewind is offered
        host.step("tap id:rollButton");
        host.step("tap id:onesrow");
        host.step("tap id:playButton");
        host.step("wait 3000");
        DiceGame game = GameManager.getGame(gameId);
        assertEquals(1, game.getPlayer2().getTurnCount());
        assertTrue(game.getPlayer2().getScore() > game.getPlayer1().getScore());
        assertTrue(host.find("id:rewindButton").isShown());
        assertEquals(0, game.getRewindCost());

        // the free rewind: after its animation a fresh game against Pip is on the board
        host.step("tap id:rewindButton");
        host.step("wait 8000");
        gameId = tower.getTowerStatus().getCurrentGameId();
        assertNotEquals(game.getGameId(), gameId);
        assertEquals(gameId, ((GameBoard) host.find("id:gameboardLayout")).getGame().getGameId());

        // behind again, a second rewind costs 5 DiamondDice: risk it, and play the fresh game on
        playOneRollATurn(host, 0, 1);
        assertEquals(5, GameManager.getGame(gameId).getRewindCost());
        host.step("tap id:riskButton");

        // the fresh game played to its end (one roll a turn) is lost; a resurrect (5 DiamondDice) keeps the player at Pip
        int diamonds = InventoryManager.getQuantity(CommodityKey.DiamondDice);
        playOneRollATurn(host, 1, ROWS.length);
        DiceGame lost = GameManager.getGame(gameId);
        assertTrue(lost.isGameOver());
        assertNotEquals(lost.getPlayer1().getUserId(), lost.getWinningPlayerId());
        // the board under the end-of-game view has its game before the resurrect animation reads it
        for (int i = 0; i < 40 && ((GameBoard) host.find("id:gameboardLayout")).getGame() == null; i++) {
            host.settle(250);
        }
        // Home's fetch of the towers and the tower game (as on a return to Home) keeps the offer
        DiceMasterManager.getInstance().update();
        host.settle(3000);
        tower = DiceMasterManager.getInstance().getTower("tower-1");
        assertTrue(tower.getTowerStatus().resurrectionAvailable());
        host.step("tap id:dms_resurrect");
        host.step("wait 3000");
        assertEquals(diamonds - 5, InventoryManager.getQuantity(CommodityKey.DiamondDice));
        assertNotEquals(gameId, tower.getTowerStatus().getCurrentGameId());
        assertEquals("Pip", tower.getCurrentMaster().getName());
    }

    /**
     * A tower game won against a weaker Pip (the server stand-in's masters at a hundredth of their
     * strength, below any game's score: Chance alone scores 5): the game's end and then the first win are
     * shown, Dot is unlocked behind its wait, and paying ahead opens Dot's game now; Dot's game, not played yet,
     * is no game to play at the end of a turn.
     */
    @Test
    public void firstWinAndPayAhead() {
        System.setProperty("gameserver.masterScale", "1");
        try {
            GuestSession.start();
            Host host = new Host(System.out, new File("target/screens/dicemaster-win"));
            host.launch(null);
            host.settle(3000);
            host.step("launch dice://game/dicemaster/open?towerid=tower-1");
            host.step("tap text:Challenge");
            TowerController tower = DiceMasterManager.getInstance().getTower("tower-1");
            String gameId = tower.getTowerStatus().getCurrentGameId();
            playOneRollATurn(host, 0, ROWS.length);
            DiceGame won = GameManager.getGame(gameId);
            assertTrue(won.isGameOver());
            assertEquals(won.getPlayer1().getUserId(), won.getWinningPlayerId());

            // the game's end shows the win; past it the tower shows the first win once, Dot is next and waits, and
            // Dot's Challenge pays ahead (3 DiamondDice) to open Dot's game now
            host.step("tap id:continueButton");
            host.settle(3000);
            assertEquals("Dot", DiceMasterManager.getInstance().getTower("tower-1").getCurrentMaster().getName());
            assertTrue(host.find("id:upperText").isShown());
            host.step("back");
            int diamonds = InventoryManager.getQuantity(CommodityKey.DiamondDice);
            host.step("tap text:Challenge 3");
            host.step("tap text:Skip");
            host.settle(3000);
            assertEquals(GameActivity.class, host.current().getClass());
            String dotGameId = host.current().getIntent().getStringExtra("game.id");
            assertNotEquals(gameId, dotGameId);
            assertEquals("Dot", GameManager.getGame(dotGameId).getPlayer2().getName());
            InventoryManager.forceUpdate();
            host.settle(2000);
            assertEquals(diamonds - 3, InventoryManager.getQuantity(CommodityKey.DiamondDice));

            // Dot's game, no turn played in it, is no game to play: after a turn against Bob the end-of-turn
            // view shows its promo pager
            JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
            JobSetup.challenge("Bob");
            host.step("launch");
            JobSetup.chanceTurn(host, "Bob");
            assertTrue(host.find("id:eoto_pager").isShown());
        } finally {
            System.clearProperty("gameserver.masterScale");
        }
    }

    /** The tower's last master (Grand Master, weakened) beaten; back at the tower, the tower beaten is shown. */
    @Test
    public void towerBeaten() {
        System.setProperty("gameserver.masterScale", "1");
        System.setProperty("gameserver.towerPlace", "1,2");
        try {
            GuestSession.start();
            Host host = new Host(System.out, new File("target/screens/dicemaster-beaten"));
            host.launch(null);
            host.settle(3000);
            host.step("launch dice://game/dicemaster/open?towerid=tower-1");
            TowerController tower = DiceMasterManager.getInstance().getTower("tower-1");
            assertEquals("Grand Master", tower.getCurrentMaster().getName());
            assertFalse(tower.hasBeatenTower());
            host.step("scroll id:listView text:Challenge");
            host.step("tap text:Challenge");
            playOneRollATurn(host, 0, ROWS.length);
            // past the game's end, the tier and the tower beaten, the tower
            for (int i = 0; i < 3 && !(host.current() instanceof DiceMasterTowerActivity); i++) {
                host.step("tap id:continueButton");
                host.settle(3000);
            }
            assertTrue(DiceMasterManager.getInstance().getTower("tower-1").hasBeatenTower());
            TextView again = (TextView) host.find("id:can_you_beat_again_text");
            assertTrue(again.isShown());
            assertTrue(again.getText().toString().contains("Grand Master"));
            // Grand Master stays the current master: past the tower beaten his cell offers its Challenge
            host.step("back");
            host.step("scroll id:listView text:Grand Master");
            assertTrue(host.find("id:challenge").isShown());
        } finally {
            System.clearProperty("gameserver.masterScale");
            System.clearProperty("gameserver.towerPlace");
        }
    }
}
