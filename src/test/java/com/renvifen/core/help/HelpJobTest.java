package com.renvifen.core.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.helpshift.support.Support;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.settings.SignedIn;
import com.renvifen.core.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import start.Host;
import start.WithServer;

/**
 * Help from the overflow menu opens the FAQs through the Helpshift stand-in (which shows nothing:
 * the FAQs live on the Helpshift service), with the user and device described for support.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest extends WithServer {

    @Test
    public void helpOpensFaqsWithUserAndTags() {
        Host host = SignedIn.home("help");
        host.step("menu menu_help");
        assertTrue(host.current() instanceof HomeActivity);
        // The FAQs start a support session, which asks the help desk for this user's spend segments.
        String segments = "GET /v1/segments/" + Preferences.getInstance().getUserId();
        assertTrue(server.requests().toString(), SignedIn.await(host, 5000, () -> server.requests().contains(segments)));

        Map<?, ?> config = HShift.getConfig();
        assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, config.get("enableContactUs"));
        Map<?, ?> metadata = (Map<?, ?>) config.get("hs-custom-metadata");
        assertEquals(Preferences.getInstance().getName(), metadata.get("username"));
        assertEquals(Preferences.getInstance().getUserId(), metadata.get("user_id"));
        assertEquals("4.21.3", metadata.get("version"));
        List<String> tags = Arrays.asList((String[]) metadata.get("hs-tags"));
        assertTrue(tags.toString(), tags.containsAll(List.of("android", "4.21.3", "fb_not_connected", "dice_free")));
        // No spend segment is this device's: its analytics token (which the segments are keyed by)
        // comes from the analytics service, which isn't here.
        assertTrue(tags.toString(), tags.contains("cunavailable"));
    }
}
