package com.renvifen.core.social.aid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.renvifen.core.util.Preferences;

import gameserver.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import start.Host;
import start.Login;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AidInboxJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        Login.freshInstall();
        host = new Host(System.out, new File("target/screens/AidInboxJobTest"));
    }

    /**
     * Aid between two Facebook players: a buddy (on another device) asks the player for aid and sends a gift;
     * the player asks the buddy for aid, accepts the gift and sends aid back, all through Facebook requests.
     * The player is a guest who connected Facebook later: the server knows the account by its Facebook id.
     */
    @Test
    public void askSendAndAccept() throws Exception {
        // the player plays as a guest, then connects Facebook on the invite screen's Facebook tab
        Login.guestAtHome(host);
        host.launch("dice://game/invite");
        host.step("tap text:Connect To Facebook");
        host.settle(3000);
        String player = AccessToken.getCurrentAccessToken().getUserId();

        Buddy buddy = new Buddy(server, "1000000042");
        buddy.call("POST", "/v4/aid/dice/request", "{\"RequestId\":\"900001\",\"FacebookUserIds\":[\"" + player + "\"]}");
        buddy.call("POST", "/v4/aid/dice/send", "{\"RequestId\":\"900002\",\"FacebookUserIds\":[\"" + player + "\"]}");
        String me = "/v2/users/" + Preferences.getInstance().getUserId();
        int rolls = buddy.call("GET", me, null).getInt("BonusRollCount");

        // the inbox (gift and request) opens with the ask-for-aid dialog; its Send with no buddy checked leaves
        // the choice of friends to Facebook's own friend picker, where the player checks the buddy and sends
        Activity screen = host.launch("dice://store/aid/open");
        assertEquals(AidInboxActivity.class, screen.getClass());
        host.step("tap text:Send");
        host.step("tap text:" + buddy.name);
        host.step("tap text:Send");
        host.settle(2000);
        // accept all: the gift is credited and aid is sent to the buddy who gave and asked
        host.step("tap id:acceptAll");
        host.settle(3000);

        assertTrue(server.requests().stream().anyMatch("POST /v4/aid/dice/accept"::equalsIgnoreCase));
        assertEquals(rolls + 1, buddy.call("GET", me, null).getInt("BonusRollCount"));
        JSONObject inbox = buddy.call("GET", "/v4/aid/dice/inbox", null);
        System.out.println("buddy's inbox: " + inbox);
        assertEquals(1, inbox.getJSONArray("AidRequested").length());
        JSONArray received = inbox.getJSONArray("AidReceived");
        assertTrue(received.length() > 0);
        assertEquals(Preferences.getInstance().getName(), received.getJSONObject(0).getString("FriendName"));
    }

    /** Another player on another device: a Facebook user who talks to the server stand-in directly. */
    private static final class Buddy {
        private final String base;
        private final String session;
        final String name;

        Buddy(GameServer server, String facebookUid) throws Exception {
            base = server.getBaseUrl();
            JSONObject user = post("/v2/users", null,
                    "{\"FacebookAccessToken\":\"buddy" + facebookUid + "\",\"FacebookUid\":\"" + facebookUid + "\"}");
            session = user.getString("SessionToken");
            name = user.getString("Name");
        }

        JSONObject call(String method, String path, String body) throws Exception {
            return request(method, path, session, body);
        }

        private JSONObject post(String path, String token, String body) throws Exception {
            return request("POST", path, token, body);
        }

        private JSONObject request(String method, String path, String token, String body) throws Exception {
            String query = token == null ? "" : "?SessionToken=" + URLEncoder.encode(token, "UTF-8");
            HttpURLConnection http = (HttpURLConnection) new URL(base + path + query).openConnection();
            http.setRequestMethod(method);
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                in.transferTo(bytes);
            }
            JSONObject envelope = new JSONObject(bytes.toString("UTF-8"));
            assertTrue(method + " " + path + ": " + envelope, envelope.getBoolean("IsSuccess"));
            return envelope.optJSONObject("Data");
        }
    }
}
