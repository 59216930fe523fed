package com.renvifen.core.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renvifen.core.community.activities.CommunityEventActivity;
import com.renvifen.core.community.activities.CommunityEventLeaderboardsActivity;
import com.renvifen.core.lobby.GuestSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityEventJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        GuestSession.startAfresh();
    }

    /**
     * The event's shared and personal goal (once its content is downloaded, from the event lobby's marquee:
     * Home's Special events tile, the card on screen, its Go), its FTUE, its leaderboards.
     */
    @Test
    public void goalsFtueAndLeaderboards() {
        Host host = new Host(System.out, new File("target/screens/community"));
        // Home fetches the content list; the events are then fetched again (as the program does when event
        // currency arrives), which downloads each event's content
        host.launch(null);
        CommunityEventManager.getInstance().fetch(true);
        host.settle(3000);
        host.step("tap text:Special events");
        host.step("tap text:Go");
        assertEquals(CommunityEventActivity.class, host.current().getClass());
        assertEquals("Finish games together", ((TextView) host.find("id:community_goal")).getText().toString());
        // the personal goal: 3 + 6 + 9 finished games qualify for the community reward
        assertTrue(((TextView) host.find("id:community_reward")).getText().toString().startsWith("Earn 18"));
        host.step("menu action_info");
        host.find("text:Finish games to fill the goal");
        host.step("back");
        host.step("tap id:leaderboard");
        assertEquals(CommunityEventLeaderboardsActivity.class, host.current().getClass());
    }
}
