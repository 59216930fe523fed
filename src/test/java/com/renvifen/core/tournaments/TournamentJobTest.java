package com.renvifen.core.tournaments;

import static org.junit.Assert.assertEquals;

import com.renvifen.core.tournaments.submenu.TournamentSubmenuActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.lobby.GameTurns;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.tournaments.activities.PostTournamentActivity;
import com.renvifen.core.tournaments.activities.TournamentLeaderboardsActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;
import com.renvifen.core.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TournamentJobTest extends WithServer {

    /** Jobs 33-34: the tournament submenu, the daily tournament's info, enter it, play its 13 turns, the results, its leaderboard. */
    @Test
    public void enterTheDailyTournament() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/tournaments"));
        host.launch("dice://game/tournament/lobby/open");
        assertEquals(TournamentSubmenuActivity.class, host.current().getClass());
        host.step("scroll id:listView 2");
        host.step("tap text:Daily Tournament");
        assertEquals(TournamentInfoActivity.class, host.current().getClass());
        host.step("tap id:enterButton");
        host.settle(2000);
        assertEquals(GameActivity.class, host.current().getClass());
        GameTurns.playAll(host);
        assertEquals(PostTournamentActivity.class, host.current().getClass());
        host.step("tap id:leaderboards");
        assertEquals(TournamentLeaderboardsActivity.class, host.current().getClass());
    }

    /** An info link (or invite push) naming a tournament the server doesn't list: the info screen backs out to Home. */
    @Test
    public void infoLinkToAnUnknownTournament() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/tournaments-link"));
        host.launch("dice://game/tournament/open?tournamentid=ended");
        host.settle(2000);
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}
