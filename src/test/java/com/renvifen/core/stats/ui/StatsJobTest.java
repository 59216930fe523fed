package com.renvifen.core.stats.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.store.LoggedInHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.stream.IntStream;

import start.Host;
import start.WithServer;

import com.renvifen.core.Intents;
import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.free.R;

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
     * resigned a game the guest challenged him to, he is a rival with a page of pvp statistics, where that
     * game is the guest's win.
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
        assertEquals("1 0", bar("wins"));
    }

    /**
     * The stats deep link opens stats and head-to-head; from a game Annie forfeited after each player
     * scored a first roll on Chance, the Head to Head item slid to its last tab shows the pvp statistics
     * the server computed: the one game is Bobby's win, and each column's highest score is that player's Chance.
     */
    @Test
    public void headToHead() {
        JobSetup.tutorialDone();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bobby");
        JobSetup.guest("Annie");
        String game = JobSetup.challenge("Bobby");
        int annieScore = IntStream.of(JobSetup.Remote.deviceUser(server.getBaseUrl()).firstRoll(game)).sum();
        JobSetup.deviceTurn(game, DiceGame.ScoreTypes.CHANCE);
        int bobScore = IntStream.of(bob.firstRoll(game)).sum();
        bob.playTurn(game, 12, bobScore);
        Activity screen = host.launch("dice://game/stats/open");
        assertEquals(StatsAndHeadToHeadActivity.class, screen.getClass());
        assertNotNull(host.find("text:games played"));
        host.step("back");
        host.step("tap text:Bobby");
        host.step("menu menu_forfeit");
        host.step("tap id:positive_button");
        host.step("menu menu_stats_head_to_head");
        host.step("swipe id:pager left");
        host.step("swipe id:pager left");
        assertNotNull(host.find("text:Current streak"));
        assertEquals("0 1", bar("wins"));
        assertEquals(annieScore + " " + bobScore, bar("highestScore"));
    }

    /** A bar of the head-to-head tab: the signed-in player's number, then the opponent's. */
    private String bar(String id) {
        View bar = host.find("id:" + id);
        return ((TextView) bar.findViewById(R.id.stats_left_label)).getText() + " " + ((TextView) bar.findViewById(R.id.stats_right_label)).getText();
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
