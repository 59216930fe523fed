package com.renvifen.core.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.util.Preferences;
import com.renvifen.dice.game.tutorial.TutorialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import start.Host;
import start.Login;
import start.WithServer;

/** The start path of the default run: Entry, Splash, then the tutorial on a fresh install, else Home's login picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPathTest extends WithServer {
    /**
     * Holds all Host output; the path assertions search this text rather than standard output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Host host;

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
        host = new Host(new PrintStream(printed, true), new File("target/screens/StartPathTest"));
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so the screen path still shows in the run's
        // log.
        System.out.print(printed);
    }

    @Test
    public void freshInstallGoesFromSplashToTheTutorial() {
        host.launch(null);

        assertTrue(host.current() instanceof TutorialActivity);
        // The three arrows must appear in this order; other lines may sit between them.
        assertInOrder(printed.toString(), "-> " + EntryActivity.class.getName(),
                "-> com.renvifen.core.splash.SplashActivity", "-> " + TutorialActivity.class.getName());
        host.find("text:Learn to play Dice");
    }

    @Test
    public void skippingTheTutorialLeadsHomeAndFinishesIt() {
        host.launch(null);
        host.step("tap id:skip");

        assertTrue(host.current() instanceof HomeActivity);
        assertTrue(Preferences.getInstance().isFinishedTutorial());
        assertNotNull("login picker shown", Login.picker());
    }

    @Test
    public void finishedTutorialGoesFromSplashToHomeWithTheLoginPicker() {
        // Marked before the launch, so Splash takes the Home branch instead of the tutorial.
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());

        host.launch(null);

        assertTrue(host.current() instanceof HomeActivity);
        String path = printed.toString();
        assertInOrder(path, "-> com.renvifen.core.splash.SplashActivity", "-> " + HomeActivity.class.getName());
        // The path is the message, so a failure shows which screens were visited.
        assertTrue(path, !path.contains(TutorialActivity.class.getName()));
        assertNotNull("login picker shown", Login.picker());
        assertTrue(server.requests().contains("GET /v3/autologins/DICE"));
    }

    @Test
    public void backFromHomeLeavesTheProgramAfterALaunchAndARelaunch() {
        Login.guestAtHome(host);
        host.step("back");
        // A null current activity means back closed Home and nothing was left beneath it.
        assertNull("no launch screen left under Home", host.current());

        // A second launch on the same Host must also leave no launch screen under Home.
        host.launch(null);
        assertTrue(host.current() instanceof HomeActivity);
        host.step("back");
        assertNull("no launch screen left under Home", host.current());
    }

    /**
     * Each part is searched from the end of the previous match, so overlapping or reversed parts
     * fail; for "-> A -> B" with parts "-> A" and "-> B", the first is found at 0, the search
     * resumes at 4 and finds the second at 5.
     */
    private static void assertInOrder(String text, String... parts) {
        int at = 0;
        for (String part : parts) {
            int found = text.indexOf(part, at);
            assertTrue("'" + part + "' after " + at + " in\n" + text, found >= 0);
            at = found + part.length();
        }
    }
}
