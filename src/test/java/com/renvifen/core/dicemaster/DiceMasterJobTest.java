package com.renvifen.core.dicemaster;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.dicemaster.submenu.DmsSubmenuActivity;
import com.renvifen.core.dicemaster.activities.DmsSeasonLeaderboardsActivity;
import com.renvifen.core.lobby.GuestSession;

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
}
