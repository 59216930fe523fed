package com.renvifen.core.home;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.settings.SettingsActivity;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.Login;

/** A launch with a deep link: Entry hands it to Splash, Splash to Home, and Home opens the link's screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkJobTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        Login.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void settingsLinkOpensSettingsOnceLoggedIn() {
        Login.guestAtHome(new Host(System.out, new File("target/screens/DeepLinkJobTest/setup")));
        Host host = new Host(System.out, new File("target/screens/DeepLinkJobTest"));

        host.launch("dice://app/settings/open");

        assertEquals(SettingsActivity.class, host.current().getClass());
    }
}
