package com.renvifen.core.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.store.LoggedInHome;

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
public class AwardsJobTest {
    private GameServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        host = new Host(System.out, new File("target/screens/AwardsJobTest"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Awards: achievements with progress from the server, and the XP leaderboards global and buddies. */
    @Test
    public void awardsAndLeaderboards() {
        Activity screen = LoggedInHome.open(host, "dice://game/achievements/open");
        assertEquals(AwardsActivity.class, screen.getClass());
        assertTrue(AchievementManager.getInstance().getAllAchievements().size() > 0);
        assertNotNull(host.find("id:achievementsList"));
        host.step("tap text:Buddies");
        host.step("tap text:Global");
        // the global XP leaderboard lists the player
        assertNotNull(host.find("text:" + com.renvifen.core.util.Preferences.getInstance().getName()));
    }
}
