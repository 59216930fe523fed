/*
 * Opens Home signed in and drives DeepLink.execute with each link from a table. The intent each
 * call starts is read off the Robolectric application shadow and checked for its action. A second
 * check confirms that only the external URL launch leaves the intent without a component. Links
 * are dispatched one at a time, so each started intent is read right after its own call. Last come
 * the decoding of the url parameter, the login link and two links that must be refused.
 */
package com.renvifen.core.util.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.settings.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host;
import start.WithServer;

/** Each deep-link action, dispatched from Home, opens its screen; links with no action are refused. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest extends WithServer {

    @Test
    public void linksOpenTheirScreens() {
        Host host = SignedIn.home("deeplinks");
        Activity home = host.current();
        assertTrue(home instanceof HomeActivity);
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity returns null once the queue is empty; emptying it here makes the
        // first link's intent the next one read.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what the start left behind
        }

        // Pairs of link and expected action. A dice scheme with mixed-case segments resolves like
        // dicefree, and app or app/launch with nothing further falls back to Home.
        String[][] links = {
                {"dicefree://store/open", "store.tabbed.VIEW"},
                {"dicefree://store/purchase", "store.tabbed.VIEW"},
                {"dicefree://store/aid/open", "aidInbox.VIEW"},
                {"dicefree://game/challenge/open", "newGameMenu.VIEW"},
                {"dicefree://game/achievements/open", "achievements.VIEW"},
                {"dicefree://game/stats/open", "statsAndHeadToHead.VIEW"},
                {"dicefree://game/invite", "invite.VIEW"},
                {"dicefree://game/eventlobby/open", "eventLobby.VIEW"},
                {"dice://game/Challenge/OPEN", "newGameMenu.VIEW"},
                {"dicefree://app/settings/open", "settings.VIEW"},
                {"dicefree://app/settings/changeusername", "settings.VIEW"},
                {"dicefree://app/offerwall/open", "store.tabbed.VIEW"},
                {"dicefree://app/launch/url?url=http%3A%2F%2F127.0.0.1%2Fpromo", Intent.ACTION_VIEW},
                {"dicefree://app", "home.VIEW"},
                {"dicefree://app/launch", "home.VIEW"},
        };
        for (String[] link : links) {
            // The link itself is the assertion message, so a failure names the link that broke.
            assertTrue(link[0], DeepLink.execute(home, link[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            // Only the ACTION_VIEW url launch may be implicit; every in-app screen has to name its
            // component.
            assertEquals(link[0], Intent.ACTION_VIEW.equals(link[1]), started.getComponent() == null);
        }
        assertTrue(DeepLink.execute(home, "dicefree://app/launch/url?url=http%3A%2F%2F127.0.0.1%2Fpromo"));
        Intent url = shadowOf(app).getNextStartedActivity();
        // The url parameter comes out percent-decoded: %3A%2F%2F becomes ://.
        assertEquals("http://127.0.0.1/promo", url.getDataString());
        // An encoded '&' or '=' inside a value stays part of that value.
        assertTrue(DeepLink.execute(home, "dicefree://app/launch/url?url=http%3A%2F%2F127.0.0.1%2Fpromo%3Fa%3D1%26b%3D2"));
        assertEquals("http://127.0.0.1/promo?a=1&b=2", shadowOf(app).getNextStartedActivity().getDataString());

        // app/login starts the login flow on Home itself.
        assertTrue(DeepLink.execute(home, "dicefree://app/login/open"));
        // Gives the login flow that Home starts time to run.
        host.settle(1000);

        // calendar and review hold no action in this build: the link is refused.
        assertFalse(DeepLink.execute(home, "dicefree://app/calendar"));
        assertFalse(DeepLink.execute(home, "dicefree://app/review"));
        // The refused links, and the login link before them, started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
