package com.renvifen.core.home;

import static org.junit.Assert.assertTrue;

import com.renvifen.core.settings.SettingsActivity;
import com.renvifen.core.settings.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

/**
 * A launch with a deep link: Entry hands it to Splash, Splash to Home, and Home opens the link's
 * screen. (On the very first start the program drops the link: Splash hands it on only on its way
 * to Home, not to the tutorial, and a signed-out user is sent Home from any other screen.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkJobTest extends WithServer {

    @Test
    public void settingsLinkOpensSettingsOnceLoggedIn() {
        SignedIn.guest();
        Host host = new Host(System.out, new File("target/screens/DeepLinkJobTest"));

        host.launch("dice://app/settings/open");

        assertTrue(String.valueOf(host.current()),
                SignedIn.await(host, 15000, () -> host.current() instanceof SettingsActivity));
    }
}
