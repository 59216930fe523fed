/*
 * Drives the tournament screens end to end under Robolectric against the test server inherited
 * from WithServer. A Host launches a deep link and runs scripted steps (scroll, tap, back,
 * settle), and after each step the test checks which activity is current. Remote guest clients
 * first set up server state through JSON calls to the server's REST paths, so the screens have
 * buddies and leaderboard rows to show. Each test starts a guest session before anything is
 * launched and gives its Host its own output folder.
 */
package com.renvifen.core.tournaments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.renvifen.core.tournaments.submenu.TournamentSubmenuActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.lobby.GameTurns;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.tournaments.activities.PostTournamentActivity;
import com.renvifen.core.tournaments.activities.TournamentLeaderboardsActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.tournaments.activities.TournamentSeasonLeaderboardsActivity;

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

    /** The tournament submenu, the daily tournament's info, enter it, play its 13 turns, the results, its leaderboard. */
    @Test
    public void enterTheDailyTournament() {
        // Ordered before the launch, so the app starts with this guest's session already in place.
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/tournaments"));
        host.launch("dice://game/tournament/lobby/open");
        assertEquals(TournamentSubmenuActivity.class, host.current().getClass());
        // Scrolls the list to position 2 so the Daily Tournament row is on screen for the tap that
        // follows it.
        host.step("scroll id:listView 2");
        host.step("tap text:Daily Tournament");
        assertEquals(TournamentInfoActivity.class, host.current().getClass());
        host.step("tap id:enterButton");
        // Entering waits for the server to create the tournament game before the game screen is
        // checked.
        host.settle(2000);
        assertEquals(GameActivity.class, host.current().getClass());
        // Plays every turn of the entry; the post-tournament screen is expected only once the last
        // turn is in.
        GameTurns.playAll(host);
        assertEquals(PostTournamentActivity.class, host.current().getClass());
        host.step("tap id:leaderboards");
        assertEquals(TournamentLeaderboardsActivity.class, host.current().getClass());
    }

    /**
     * The season's leaderboard from the submenu's summary, with Carl who played today's tournament; then the
     * daily tournament's leaderboard from its info, where Bob (a buddy: he played the user) is invited.
     */
    @Test
    public void seasonLeaderboardAndInviteABuddy() {
        // The guest's user id is kept so the buddy can open a game naming it as opponent.
        long me = GuestSession.start();
        JobSetup.Remote bob = JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        // The buddy starts a PvP game against the user and reads the new GameId from Data.Game of
        // the reply.
        String game = bob.call("POST", "/v4/dice/games/pvp", "{\"StartContext\":3,\"OpponentUserId\":" + me + "}")
                .getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString();
        // Resigning on the first turn ends that game at once; having played each other is what
        // puts the buddy on the invite list.
        bob.call("POST", "/v2/dice/games/" + game + "/turns", "{\"State\":null,\"StateVersion\":0,\"Resigned\":true}");
        JobSetup.Remote carl = JobSetup.Remote.guest(server.getBaseUrl(), "Carl");
        // A third guest enters the daily tournament; the entry is a game whose id drives the turns
        // below.
        String entry = carl.call("POST", "/v4/dice/games/tournament", "{\"TournamentId\":\"daily\",\"StartContext\":0}")
                .getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString();
        // One turn per row, rows 0 to 12, so this entry is finished and can appear on the season
        // board.
        for (int row = 0; row < 13; row++) {
            carl.playTurn(entry, row, 10);
        }

        Host host = new Host(System.out, new File("target/screens/tournaments-invite"));
        host.launch("dice://game/tournament/lobby/open");
        // The summary's left button opens the season leaderboard from the submenu.
        host.step("tap id:leftButton");
        assertEquals(TournamentSeasonLeaderboardsActivity.class, host.current().getClass());
        // The finished entry of the third guest has to show on the season board.
        host.find("text:Carl");
        // Back returns to the submenu for the daily tournament's half of the test.
        host.step("back");
        host.step("scroll id:listView 2");
        host.step("tap text:Daily Tournament");
        host.step("tap id:leaderboardsButton");
        assertEquals(TournamentLeaderboardsActivity.class, host.current().getClass());
        // Scrolls the daily leaderboard to position 1, where the buddy's row and its Invite button
        // are expected.
        host.step("scroll id:listView 1");
        host.find("text:Bob");
        host.step("tap text:Invite");
        // Lets the invite request reach the server before the request log is checked.
        host.settle(1000);
        assertTrue(server.requests().contains("POST /v3/tournaments/dice/daily/invite"));
        // Reads the invite list back as the device user; its first entry must be the buddy, now
        // flagged as invited.
        JsonObject invited = JobSetup.Remote.deviceUser(server.getBaseUrl()).call("GET", "/v3/leaderboards/dice/daily/buddies", null)
                .getAsJsonObject("Data").getAsJsonArray("InviteList").get(0).getAsJsonObject();
        assertEquals(bob.userId, invited.get("UserId").getAsLong());
        assertTrue(invited.get("Invited").getAsBoolean());
    }

    /** An info link (or invite push) naming a tournament the server doesn't list: the info screen backs out to Home. */
    @Test
    public void infoLinkToAnUnknownTournament() {
        GuestSession.start();
        Host host = new Host(System.out, new File("target/screens/tournaments-link"));
        // The settle gives the info screen time to look the tournament up and back out before Home
        // is checked.
        host.launch("dice://game/tournament/open?tournamentid=ended");
        host.settle(2000);
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}
