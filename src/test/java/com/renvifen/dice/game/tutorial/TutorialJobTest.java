package com.renvifen.dice.game.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.game.JobSetup;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.util.Preferences;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;

/** The tutorial on first run: start opens the scripted first turn; skip ends the tutorial and goes home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialJobTest {

    private GameServer server;

    @Before
    public void start() throws Exception {
        server = JobSetup.startServer();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startThenSkipGoesHome() {
        JobSetup.guest("Ann");
        assertFalse(Preferences.getInstance().isFinishedTutorial());
        Host host = new Host(System.out, new File("target/screens/tutorial"));
        host.launch(null);
        assertEquals(TutorialActivity.class, host.current().getClass());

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
}
