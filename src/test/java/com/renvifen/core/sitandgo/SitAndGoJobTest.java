package com.renvifen.core.sitandgo;

import static org.junit.Assert.assertEquals;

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

    /** Job 36: the sit-and-go tier info (from its link), enter the tier (the entry is paid), play it, results, leaderboards. */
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
    }
}
