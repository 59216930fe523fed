package com.renvifen.core.stats.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.renvifen.core.store.LoggedInHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

import com.renvifen.core.Intents;
import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.game.JobSetup;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/StatsJobTest"));
    }

    /**
     * My stats and rivals: the statsAndRivals screen shows the numbers the server computed; once Bobby has
     * resigned a game the guest challenged him to, he is a rival with a page of pvp statistics.
     */
    @Test
    public void statsAndRivals() {
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bobby");
        LoggedInHome.open(host, null);
        String game = JobSetup.challenge("Bobby");
        bob.call("POST", "/v2/dice/games/" + game + "/turns", "{\"Resigned\":true,\"StateVersion\":0}");
        Activity screen = LoggedInHome.start(host, new Intents.Builder("statsAndRivals.VIEW"));
        assertEquals(StatsAndRivalsActivity.class, screen.getClass());
        assertNotNull(host.find("text:wins"));
        // the screen fetched the rivals as it held none: the next time it opens it has Bobby's page
        host.step("back");
        host.step("menu menu_stats_rivals");
        host.step("swipe id:pager left");
        assertNotNull(host.find("text:Current streak"));
    }

    /**
     * The stats deep link opens stats and head-to-head; from a game, the Head to Head item slid to its
     * last tab shows the pvp statistics the server computed.
     */
    @Test
    public void headToHead() {
        server.addUser("Bobby", null, null);
        Activity screen = LoggedInHome.open(host, "dice://game/stats/open");
        assertEquals(StatsAndHeadToHeadActivity.class, screen.getClass());
        assertNotNull(host.find("text:games played"));
        host.step("back");
        host.step("tap id:mainMenuNewGameButton");
        host.step("type id:usernameSearch Bobby");
        host.step("tap id:searchButton");
        host.step("tap id:positive_button");
        host.step("menu menu_stats_head_to_head");
        host.step("swipe id:pager left");
        host.step("swipe id:pager left");
        assertNotNull(host.find("text:Current streak"));
    }

    /** Another player's stats: a row of the XP leaderboard on the Awards screen opens them. */
    @Test
    public void standaloneFromLeaderboard() {
        Activity awards = LoggedInHome.open(host, "dice://game/achievements/open");
        assertEquals(AwardsActivity.class, awards.getClass());
        String name = com.renvifen.core.util.Preferences.getInstance().getName();
        // the leaderboards' tab, where the player's row is
        host.step("child id:tabIndicator 3");
        Activity screen = host.step("tap text:" + name);
        assertEquals(StatsStandaloneActivity.class, screen.getClass());
    }
}
