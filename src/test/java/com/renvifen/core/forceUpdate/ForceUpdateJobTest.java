/*
 * Checks how the start reacts to the server's client-update answer. A test sets or leaves unset a
 * minimum version on the server, asks ForceUpdateManager to check, launches through Host, and
 * asserts which screen is on top. Each test starts from a fresh install. Afterwards the check is
 * repeated with no minimum version so the in-memory answer does not carry into later tests.
 */
package com.renvifen.core.forceUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.Login;
import start.WithServer;

/** Forced update: GET /v4/clientupdate answering "required" puts ForceUpdateActivity in place of the other screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForceUpdateJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        // A fresh install is why a start with no required update lands on TutorialActivity.
        Login.freshInstall();
    }

    @After
    public void tearDown() {
        // The program keeps the answer in memory: ask again with no update required before leaving.
        server.setMinimumVersion(null);
        ForceUpdateManager.getInstance().checkIfForceUpdate();
        // A Host is made only to settle, giving the repeated check time to be answered before the
        // next test.
        new Host(System.out, new File("target/screens/ForceUpdateJobTest/after")).settle(1000);
    }

    @Test
    public void requiredUpdateShowsTheUpdateScreen() {
        // The screen text asserted below echoes this version.
        server.setMinimumVersion("4.22");
        ForceUpdateManager.getInstance().checkIfForceUpdate();
        Host host = new Host(System.out, new File("target/screens/ForceUpdateJobTest"));

        host.launch(null);

        // Shows the answer came from a request made during this test.
        assertTrue(server.requests().contains("GET /v4/clientupdate"));
        assertTrue(ForceUpdateManager.getInstance().isUpdateRequired());
        assertEquals(ForceUpdateActivity.class, host.current().getClass());
        host.find("text:Version 4.22 or later is needed.");
    }

    @Test
    public void backFromTheUpdateScreenLeavesTheProgram() {
        server.setMinimumVersion("4.22");
        ForceUpdateManager.getInstance().checkIfForceUpdate();
        Host host = new Host(System.out, new File("target/screens/ForceUpdateJobTest/back"));
        host.launch(null);
        assertEquals(ForceUpdateActivity.class, host.current().getClass());

        // the update screen cleared the task: back leaves the program, with no screen (nor another
        // update screen) under it
        assertEquals(null, host.step("back"));
    }

    @Test
    public void noUpdateRequiredLetsTheStartGoOn() {
        // No minimum version is set here, as tearDown leaves it, so the check is answered with no
        // update required.
        ForceUpdateManager.getInstance().checkIfForceUpdate();
        Host host = new Host(System.out, new File("target/screens/ForceUpdateJobTest/none"));

        host.launch(null);

        assertFalse(ForceUpdateManager.getInstance().isUpdateRequired());
        assertEquals(com.renvifen.dice.game.tutorial.TutorialActivity.class, host.current().getClass());
    }
}
