/*
 * Starts an in-process GameServer on a free port and plays a whole two-player game against it over
 * HTTP. guest creates and names each user, and call sends JSON and records the response code in
 * status. The turn loop fills one row per turn, alternating between the two users, and works out
 * each score locally with score. At the end, total gives the expected final scores, which are
 * checked against the server's scores, status, winner and the second user's game list.
 */
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Two users play a whole game against the server stand-in over HTTP. */
public class GameServerTest {

    /**
     * A new server for each test, started on port 0 in start and stopped in stop.
     */
    private GameServer server;

    @Before
    public void start() throws Exception {
        server = new GameServer().start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Response code of the most recent call; read it before the next call overwrites it.
     */
    private int status;

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        // Platform and session token go in the query string, joined with "&" when the path already
        // has a query; a null token sends an empty SessionToken.
        URL url = new URL(server.getBaseUrl() + path + (path.contains("?") ? "&" : "?") + "c_platform=android&SessionToken=" + (token == null ? "" : token) + "&");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Codes of 400 and above are read from the error stream, so error bodies such as the 409
        // conflict still parse as JSON.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(out);
        }
        return JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
    }

    private JsonObject guest(String name) throws Exception {
        // The guest's SessionToken from the POST authorises the PUT that sets its name.
        JsonObject d = call("POST", "/v2/users/", null, "{\"IsGuest\":true,\"IsPaidVersion\":false,\"Game\":0,\"AutoGenerateName\":false}").getAsJsonObject("Data");
        call("PUT", "/v2/users/" + d.get("UserId").getAsLong() + "/", d.get("SessionToken").getAsString(), "{\"Name\":\"" + name + "\",\"FacebookTimelineEnabled\":false}");
        assertEquals(200, status);
        return d;
    }

    /** The player's score for row `row` from the five dice: the upper rows count their face, the rest the sum. */
    private static int score(int row, int[] dice) {
        int sum = 0;
        for (int d : dice) {
            // Rows 0 to 5 count only dice showing row + 1; e.g. row 2 with dice 3,3,1,5,3 scores
            // 9. Other rows sum all dice, e.g. row 6 with 1,2,3,4,6 scores 16.
            sum += row < 6 ? (d == row + 1 ? d : 0) : d;
        }
        // Rows 7 and 9 score 0 whatever the dice.
        return row == 7 || row == 9 ? 0 : sum;
    }

    private static int total(int[] board) {
        int upper = 0;
        int all = 0;
        for (int i = 0; i < 13; i++) {
            upper += i < 6 ? board[i] : 0;
            all += board[i];
        }
        // Adds 35 when rows 0 to 5 reach 63; e.g. an upper sum of 63 and 100 in the other rows
        // give 198.
        return all + (upper >= 63 ? 35 : 0);
    }

    @Test
    public void twoUsersPlayAWholeGame() throws Exception {
        JsonObject alice = guest("Alice");
        JsonObject bob = guest("Bob");
        String[] tokens = {alice.get("SessionToken").getAsString(), bob.get("SessionToken").getAsString()};
        long[] ids = {alice.get("UserId").getAsLong(), bob.get("UserId").getAsLong()};

        JsonObject game = call("POST", "/v4/dice/games/pvp", tokens[0], "{\"StartContext\":3,\"OpponentName\":\"bob\",\"OpponentUserId\":0}")
                .getAsJsonObject("Data").getAsJsonObject("Game");
        String gameId = game.get("GameId").getAsString();
        assertEquals(1, game.get("Status").getAsInt());
        assertEquals(ids[0], game.get("CurrentPlayerId").getAsLong());

        int[][] boards = new int[2][13];
        // Turn t goes to user t % 2 and fills row t / 2, so the 26 turns fill all 13 rows of both
        // boards, with Alice moving first as the new game requires.
        for (int turn = 0; turn < 26; turn++) {
            int who = turn % 2;
            JsonObject g = call("GET", "/v2/dice/games/" + gameId, tokens[who], null).getAsJsonObject("Data").getAsJsonObject("Game");
            assertEquals(ids[who], g.get("CurrentPlayerId").getAsLong());
            JsonObject me = g.getAsJsonObject(who == 0 ? "Player1" : "Player2");
            JsonArray rolled = me.getAsJsonArray("RolledDice");
            // The server hands 20 values; only the first five are played as this turn's dice.
            assertEquals(20, rolled.size());
            int[] dice = new int[5];
            for (int i = 0; i < 5; i++) {
                dice[i] = rolled.get(i).getAsInt();
            }
            int row = turn / 2;
            int[] board = boards[who];
            board[row] = score(row, dice);
            JsonArray boardJson = new JsonArray();
            for (int i = 0; i < 13; i++) {
                // Rows not yet played are sent as -1.
                boardJson.add(i <= row ? board[i] : -1);
            }
            JsonObject state = new JsonObject();
            state.add("GameBoard", boardJson);
            state.add("CurrentTurn", JsonParser.parseString(java.util.Arrays.toString(dice)));
            state.addProperty("TurnOver", true);
            state.addProperty("NeedsToPlay", true);
            state.addProperty("TurnCount", row + 1);
            long stateVersion = me.get("StateVersion").getAsLong();
            long version = g.get("Version").getAsLong();

            // On turn 5, a post with a StateVersion one behind is refused with 409 while still
            // returning the game. The valid post that follows must still raise Version and
            // StateVersion by exactly 1, which shows the refused post changed nothing.
            if (turn == 5) {
                JsonObject stale = new JsonObject();
                stale.add("State", state);
                stale.addProperty("StateVersion", stateVersion - 1);
                JsonObject conflict = call("POST", "/v2/dice/games/" + gameId + "/turns", tokens[who], stale.toString());
                assertEquals(409, status);
                assertEquals(409, conflict.getAsJsonObject("Error").get("HttpCode").getAsInt());
                assertEquals(gameId, conflict.getAsJsonObject("Data").getAsJsonObject("Game").get("GameId").getAsString());
            }

            JsonObject body = new JsonObject();
            body.add("State", state);
            body.addProperty("StateVersion", stateVersion);
            // Accepted is true only on the second user's turns.
            body.addProperty("Accepted", who == 1);
            JsonObject after = call("POST", "/v2/dice/games/" + gameId + "/turns", tokens[who], body.toString()).getAsJsonObject("Data").getAsJsonObject("Game");
            assertEquals(200, status);
            assertEquals(version + 1, after.get("Version").getAsLong());
            assertEquals(stateVersion + 1, after.getAsJsonObject(who == 0 ? "Player1" : "Player2").get("StateVersion").getAsLong());
            // The last turn has no next player to check.
            if (turn < 25) {
                assertEquals(ids[1 - who], after.get("CurrentPlayerId").getAsLong());
            }
        }

        JsonObject end = call("GET", "/v2/dice/games/" + gameId, tokens[0], null).getAsJsonObject("Data").getAsJsonObject("Game");
        int a = total(boards[0]);
        int b = total(boards[1]);
        assertEquals(a, end.getAsJsonObject("Player1").get("Score").getAsInt());
        assertEquals(b, end.getAsJsonObject("Player2").get("Score").getAsInt());
        // Status 5 on a tie, else 4; a tie sets WinningPlayerId to -1.
        assertEquals(a == b ? 5 : 4, end.get("Status").getAsInt());
        assertEquals(a == b ? -1 : a > b ? ids[0] : ids[1], end.get("WinningPlayerId").getAsLong());
        assertNotNull(end.get("GameOverDate"));
        assertTrue(end.get("GameOverDate").getAsString().startsWith("/Date("));

        // With no existing games sent, the second user's list shows this game first, at its final
        // Version and not as their turn.
        JsonObject list = call("POST", "/v2/dice/users/" + ids[1] + "/games/", tokens[1], "{\"ExistingGames\":[]}").getAsJsonObject("Data");
        JsonObject row = list.getAsJsonArray("ShowGames").get(0).getAsJsonObject();
        assertEquals(gameId, row.get("GameId").getAsString());
        assertEquals(end.get("Version").getAsLong(), row.get("Version").getAsLong());
        assertFalse(row.get("IsYourTurn").getAsBoolean());
    }
}
