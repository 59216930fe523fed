package com.renvifen.core.dicemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.dicemaster.submenu.DmsSubmenuActivity;
import com.renvifen.core.dicemaster.activities.DmsSeasonLeaderboardsActivity;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.GameBoard;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiceMasterJobTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 32: the Dice Master submenu (season, my summary) and its season leaderboards. */
    @Test
    public void submenuAndSeasonLeaderboards() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/dicemaster"));
        host.launch("dice://game/dicemaster/open");
        assertEquals(DmsSubmenuActivity.class, host.current().getClass());
        host.step("tap id:leftButton");
        assertEquals(DmsSeasonLeaderboardsActivity.class, host.current().getClass());
    }

    /**
     * Job 31: a tower game won against a weaker Pip (the server stand-in's masters at a tenth of their
     * strength): the first win is shown, Dot is unlocked behind its wait, and paying ahead opens Dot's game now.
     */
    @Test
    public void firstWinAndPayAhead() {
        System.setProperty("gameserver.masterScale", "10");
        try {
            GuestSession.start();
            Host host = new Host(System.out, new File("target/screens/dicemaster-win"));
            host.launch(null);
            host.settle(3000);
            host.step("launch dice://game/dicemaster/open?towerid=tower-1");
            host.step("tap text:Challenge");
            TowerController tower = DiceMasterManager.getInstance().getTower("tower-1");
            String gameId = tower.getTowerStatus().getCurrentGameId();
            System.setProperty("settle", "500");
            try {
                for (String row : new String[]{"onesrow", "twosrow", "threesrow", "foursrow", "fivesrow", "sixesrow", "threeofakindrow",
                        "fourofakindrow", "fullhouserow", "smallstraightrow", "largestraightrow", "fiveofakindrow", "chancerow"}) {
                    host.step("tap id:rollButton");
                    host.step("tap id:" + row);
                    host.step("tap id:playButton");
                    host.step("wait 2500");
                }
            } finally {
                System.clearProperty("settle");
            }
            host.settle(3000);
            DiceGame won = GameManager.getGame(gameId);
            assertTrue(won.isGameOver());
            assertEquals(won.getPlayer1().getUserId(), won.getWinningPlayerId());

            // back at the tower: the first win is shown once, Dot is next and waits; paying ahead (3 DiamondDice) opens Dot's game now
            host.step("launch dice://game/dicemaster/open?towerid=tower-1");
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
        } finally {
            System.clearProperty("gameserver.masterScale");
        }
    }
}
