package com.renvifen.core.sitandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.sitandgo.ui.SngTournamentInfoActivity;
import com.renvifen.core.lobby.GameTurns;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.sitandgo.ui.SngPostTournamentActivity;
import com.renvifen.core.sitandgo.ui.SngTournamentLeaderboardsActivity;
import com.renvifen.core.game.GameActivity;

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
public class SitAndGoJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        GuestSession.startAfresh();
    }

    /** The sit-and-go tier info (from its link), enter the tier (the entry is paid), play it, results, leaderboards; hide its standings. */
    @Test
    public void enterATier() {
        Host host = new Host(System.out, new File("target/screens/sitandgo"));
        // Home first: the link opens the tier's info once Home has fetched the tiers (else the tournament lobby)
        host.launch(null);
        host.launch("dice://game/fastplay/open?tierid=1");
        assertEquals(SngTournamentInfoActivity.class, host.current().getClass());
        host.step("tap id:enterButton");
        host.settle(2000);
        assertEquals(GameActivity.class, host.current().getClass());
        GameTurns.playAll(host);
        assertEquals(SngPostTournamentActivity.class, host.current().getClass());
        host.step("tap id:leaderboards");
        assertEquals(SngTournamentLeaderboardsActivity.class, host.current().getClass());
        // the event lobby's standings list the entry; a long press and Yes hide it
        host.launch("dice://game/eventlobby/open");
        host.step("child id:tabIndicator 1");
        host.step("hold text:Fast play results: Bronze");
        host.step("tap id:positive_button");
        host.step("wait 2000");
        assertTrue(server.requests().stream().anyMatch(s -> s.matches("POST /v4/sit-and-go/dice/me/entries/[^/]+/hide")));
        assertFalse(host.show().contains("Fast play results: Bronze"));
    }
}
