package com.renvifen.core.lobby;

import static org.junit.Assert.assertEquals;

import com.cydero.core.LoginService;
import com.renvifen.core.Application;
import com.renvifen.core.util.EnvironmentSwitchEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.lobby.ui.LobbyActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventLobbyJobTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        // The program's singletons may hold what an earlier test's server handed out. As on a switch of server:
        // its own reset of what it stored, a guest of this server, then the events a server switch and a
        // finished login post, on which its managers (tournaments, sit-and-go tiers and entries...) fetch again
        Login.freshInstall();
        GuestSession.start();
        Application.getEventBus().post(new EnvironmentSwitchEvent());
        Preferences prefs = Preferences.getInstance();
        Application.getEventBus().post(new LoginService.LoginCompleteEvent(prefs.getSessionToken(), prefs.getUserId(), prefs.getAccessToken()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 35: the event lobby lists the events; an event's entry opens its screen. */
    @Test
    public void eventsAndAnEntry() {
        Host host = new Host(System.out, new File("target/screens/lobby"));
        host.launch("dice://game/eventlobby/open");
        assertEquals(LobbyActivity.class, host.current().getClass());
        host.step("scroll id:listView 3");
        // the daily tournament's Play opens the event's own screen through the event's link
        host.step("tap text:Play");
        assertEquals(TournamentInfoActivity.class, host.current().getClass());
    }
}
