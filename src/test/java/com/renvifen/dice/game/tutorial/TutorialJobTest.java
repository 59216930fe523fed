package com.renvifen.dice.game.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renvifen.core.game.JobSetup;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

/**
 * The tutorial on first run: start opens the scripted first turn; skip ends the tutorial and goes home; the
 * seven scripted turns played to the end show the result, and continue goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialJobTest extends WithServer {

    @Test
    public void startThenSkipGoesHome() {
        JobSetup.guest("Ann");
        assertFalse(Preferences.getInstance().isFinishedTutorial());
        Host host = new Host(System.out, new File("target/screens/tutorial"));
        host.launch(null);
        assertEquals(TutorialActivity.class, host.current().getClass());

        // the prompt's shade takes the touches over the board: a tap on the board under it reaches nothing
        System.setProperty("Host.find", "500");
        try {
            host.step("tap id:sixesrow");
            fail("a tap reached the board under the prompt");
        } catch (AssertionError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("no view id:sixesrow a touch reaches"));
        } finally {
            System.clearProperty("Host.find");
        }

        // start: the scripted first turn begins against the tutorial master
        host.step("tap id:start");
        host.find("text:Lady Rollerby");
        host.step("tap id:tutorialButton");
        host.find("text:Tap Roll to roll the dice.");

        // back offers to skip; yes ends the tutorial and goes home
        host.step("back");
        host.step("tap id:positive_button");
        assertTrue(Preferences.getInstance().isFinishedTutorial());
        assertEquals(HomeActivity.class, host.current().getClass());
    }

    @Test
    public void sevenTurnsToTheFinishGoHome() {
        JobSetup.guest("Ann");
        assertFalse(Preferences.getInstance().isFinishedTutorial());
        String settle = System.getProperty("settle");
        System.setProperty("settle", "300");
        try {
            Host host = new Host(System.out, new File("target/screens/tutorial-turns"));
            host.launch(null);
            tap(host, "start");
            // turn 1: next, roll, Sixes, play; the master's turn; next
            tap(host, "tutorialButton", "tutorialButton", "sixesrow", "playButton", "tutorialButton", "tutorialButton");
            // turn 2: next, roll, hold 1 and 2, roll, hold 5, roll, Fives, play
            tap(host, "tutorialButton", "rollButton", "dice1", "dice2", "rollButton", "dice5", "rollButton", "fivesrow", "playButton");
            // turn 3: hold 1 and 4, then 2; four of a kind
            tap(host, "rollButton", "dice1", "dice4", "rollButton", "dice2", "rollButton", "fourofakindrow", "playButton");
            // turn 4: hold 1 to 3, then 4; large straight
            tap(host, "rollButton", "dice1", "dice2", "dice3", "rollButton", "dice4", "rollButton", "largestraightrow", "playButton");
            // turn 5: hold 1, 2 and 5, then 4; five of a kind
            tap(host, "rollButton", "dice1", "dice2", "dice5", "rollButton", "dice4", "rollButton", "fiveofakindrow", "playButton");
            assertEquals("50", ((android.widget.TextView) host.find("id:fiveofakindrow").findViewById(R.id.score)).getText().toString());
            // turn 6: seven free turns, one roll each into an open row
            for (String row : new String[]{"onesrow", "twosrow", "threesrow", "foursrow", "threeofakindrow", "fullhouserow", "chancerow"}) {
                tap(host, "rollButton", row, "playButton");
            }
            // turn 7: hold 1 to 3 over two rolls, then hold 5 and take the free bonus roll; the last open row
            tap(host, "rollButton", "dice1", "dice2", "dice3", "rollButton", "rollButton", "dice5", "rollButton", "smallstraightrow", "playButton");

            ready(host, "tutorialEndContinue");
            host.find("text:Tutorial complete");
            host.find("id:tutorialEndContinue").performClick();
        } finally {
            if (settle == null) {
                System.clearProperty("settle");
            } else {
                System.setProperty("settle", settle);
            }
        }
        // continue marks the tutorial finished and opens home, told it comes from the tutorial
        assertTrue(Preferences.getInstance().isFinishedTutorial());
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", false));
    }

    /** Taps each view by id once it shows and takes taps (the scripted steps enable only what they expect). */
    private static void tap(Host host, String... ids) {
        for (String id : ids) {
            ready(host, id);
            host.step("tap id:" + id);
        }
    }

    private static void ready(Host host, String id) {
        int res = RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            View view = host.current().findViewById(res);
            if (view != null && view.isShown() && view.isEnabled()) {
                return;
            }
            assertTrue("no " + id + " to tap on\n" + host.show(), System.currentTimeMillis() < end);
            host.settle(100);
        }
    }
}
