package com.renvifen.core.stats.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatsJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/StatsJobTest"));
    }

    /** My stats and rivals: the statsAndRivals screen shows the numbers the server computed. */
    @Test
    public void statsAndRivals() {
        LoggedInHome.open(host, null);
        Activity screen = LoggedInHome.start(host, new Intents.Builder("statsAndRivals.VIEW"));
        assertEquals(StatsAndRivalsActivity.class, screen.getClass());
        assertNotNull(host.find("text:wins"));
    }

    /** The stats deep link opens stats and head-to-head. */
    @Test
    public void headToHead() {
        Activity screen = LoggedInHome.open(host, "dice://game/stats/open");
        assertEquals(StatsAndHeadToHeadActivity.class, screen.getClass());
        assertNotNull(host.find("text:games played"));
    }

    /** Another player's stats: a row of the XP leaderboard on the Awards screen opens them. */
    @Test
    public void standaloneFromLeaderboard() {
        Activity awards = LoggedInHome.open(host, "dice://game/achievements/open");
        assertEquals(AwardsActivity.class, awards.getClass());
        String name = com.renvifen.core.util.Preferences.getInstance().getName();
        Activity screen = host.step("tap text:" + name);
        assertEquals(StatsStandaloneActivity.class, screen.getClass());
    }
}
