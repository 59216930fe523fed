package com.renvifen.core.lobby;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.lobby.ui.LobbyActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;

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
public class EventLobbyJobTest extends WithServer {

    @Before
    public void setUp() throws Exception {
        GuestSession.startAfresh();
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
