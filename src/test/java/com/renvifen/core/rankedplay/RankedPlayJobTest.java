package com.renvifen.core.rankedplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonElement;

import android.app.ProgressDialog;

import com.renvifen.core.rankedplay.activity.RankedPlayHubActivity;
import com.renvifen.core.rankedplay.activity.RankedPlayLeaderboardsActivity;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankedPlayJobTest extends WithServer {

    /**
     * The ranked hub, its leaderboards, play: the start dialog shows the ante, confirm starts a ranked game
     * (the free ante), paired with Annie's, who searches on another device: the game opens with the ranked start view
     * and her rank. The next game, while none searches, costs the tier's ante of a bonus roll, which the
     * server takes; with no bonus roll left the hub answers with the not-enough dialog, as a tournament's entry does.
     */
    @Test
    public void startARankedGame() {
        GuestSession.start();
        JobSetup.Remote.guest(server.getBaseUrl(), "Annie").call("POST", "/v4/dice/games/ranked", "{\"SeasonKey\":\"ranked-1\"}");
        Host host = new Host(System.out, new File("target/screens/rankedplay"));
        // Home fetches the ranked seasons, which the link opens the hub of
        host.launch(null);
        host.settle(3000);
        host.launch("dice://game/rankedplay/open");
        assertEquals(RankedPlayHubActivity.class, host.current().getClass());
        host.step("tap id:leaderboard");
        assertEquals(RankedPlayLeaderboardsActivity.class, host.current().getClass());
        host.step("back");
        host.step("swipe id:pager left");
        host.step("tap id:playButton");
        host.step("tap id:confirm");
        host.settle(2000);
        // the hub's "Searching" spinner went with the hub
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(GameActivity.class, host.current().getClass());
        assertNotNull(host.find("text:Opponent rank"));
        assertNotNull(host.find("text:Annie"));

        host.launch("dice://game/rankedplay/open");
        host.step("swipe id:pager left");
        host.find("text:Play ranked for 1");
        host.step("tap id:playButton");
        host.step("tap id:confirm");
        host.settle(2000);
        assertEquals(GameActivity.class, host.current().getClass());
        JobSetup.Remote me = JobSetup.Remote.deviceUser(server.getBaseUrl());
        assertEquals(2, bonusRolls(me));

        // the two left go to two more ranked games: none left for the ante (the running Home takes each link, so the
        // hub counts the bonus rolls the program itself holds)
        for (int game = 0; game < 2; game++) {
            host.launch("dice://game/rankedplay/open");
            host.step("swipe id:pager left");
            host.step("tap id:playButton");
            host.step("tap id:confirm");
            host.settle(2000);
            assertEquals(GameActivity.class, host.current().getClass());
        }
        host.launch("dice://game/rankedplay/open");
        host.step("swipe id:pager left");
        host.step("tap id:playButton");
        assertNotNull(host.find("id:text_bonus_roll_needed"));
        assertEquals(0, bonusRolls(me));
    }

    private static int bonusRolls(JobSetup.Remote user) {
        for (JsonElement item : user.call("GET", "/v3/inventory/dice", null).getAsJsonObject("Data").getAsJsonArray("Items")) {
            if ("BonusRoll".equals(item.getAsJsonObject().get("CommodityKey").getAsString())) {
                return item.getAsJsonObject().get("Quantity").getAsInt();
            }
        }
        return 0;
    }
}
