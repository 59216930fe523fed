package com.renvifen.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchOfTheDayJobTest extends WithServer {

    /**
     * The server picks Bobby, a player Ann hasn't played, as her match of the day; the game list's card
     * names him, and dice://game/matchoftheday/start starts the game with him.
     */
    @Test
    public void cardAndLinkStartTheGame() {
        JobSetup.tutorialDone();
        JobSetup.Remote bobby = JobSetup.Remote.guest(server.getBaseUrl(), "Bobby");
        JobSetup.guest("Ann");
        // the suggestions the program holds from an earlier test's server go, as on a switch of server
        Application.getEventBus().post(new EnvironmentSwitchEvent());
        Host host = new Host(System.out, new File("target/screens/MatchOfTheDayJobTest"));
        host.launch(null);
        host.find("text:Start a game with Bobby");
        host.step("launch dice://game/matchoftheday/start");
        host.settle(3000);
        assertEquals(GameActivity.class, host.current().getClass());
        assertEquals(bobby.userId, GameManager.getGame(host.current().getIntent().getStringExtra("game.id")).getPlayer2().getUserId());
        assertTrue(server.requests().contains("POST /v4/dice/games/motd"));
    }

    /**
     * Bobby blocks Ann after her card shows; the link's game can't be created, and she is told so
     * instead of being left on Home with nothing.
     */
    @Test
    public void linkTellsWhenTheGameCannotStart() {
        JobSetup.tutorialDone();
        JobSetup.Remote bobby = JobSetup.Remote.guest(server.getBaseUrl(), "Bobby");
        JobSetup.guest("Ann");
        Application.getEventBus().post(new EnvironmentSwitchEvent());
        Host host = new Host(System.out, new File("target/screens/MatchOfTheDayJobTest-refused"));
        host.launch(null);
        host.find("text:Start a game with Bobby");
        bobby.call("POST", "/v2/users/" + bobby.userId + "/blocklist", "{\"BuddyId\":" + JobSetup.Remote.deviceUser(server.getBaseUrl()).userId + "}");
        host.step("launch dice://game/matchoftheday/start");
        host.settle(3000);
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals(Res.getString(R.string.error_game_load_try_again), ShadowToast.getTextOfLatestToast());
    }
}
