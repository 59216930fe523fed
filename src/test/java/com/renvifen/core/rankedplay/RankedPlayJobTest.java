package com.renvifen.core.rankedplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;

import com.renvifen.core.rankedplay.activity.RankedPlayHubActivity;
import com.renvifen.core.rankedplay.activity.RankedPlayLeaderboardsActivity;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.Login;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankedPlayJobTest extends WithServer {

    /** Job 37: the ranked hub, its leaderboards, play: the start dialog shows the ante, confirm starts a ranked game. */
    @Test
    public void startARankedGame() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/rankedplay"));
        // Home fetches the ranked seasons, which the link opens the hub of
        host.launch(null);
        host.settle(3000);
        host.launch("dice://game/rankedplay/open");
        assertEquals(RankedPlayHubActivity.class, host.current().getClass());
        host.step("tap id:leaderboard");
        assertEquals(RankedPlayLeaderboardsActivity.class, host.current().getClass());
        host.step("back");
        host.step("tap id:playButton");
        host.step("tap id:confirm");
        host.settle(2000);
        // the hub's "Searching" spinner went with the hub
        assertFalse(Login.topDialog() instanceof ProgressDialog);
        assertEquals(GameActivity.class, host.current().getClass());
    }
}
