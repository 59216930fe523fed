/*
 * Starts a JDK HttpServer on a free loopback port and points program-built requests at it by
 * overriding getHostUrl. It then checks how APIAsyncClient passes the server's envelope to
 * onSuccess, onFailure or onError on a typed handler. The session endpoint records each request's
 * signature header and raw query, so the test can check signing and default parameters. Volley
 * answers on the main looper, so send pumps Robolectric's main looper until the handler has an
 * outcome or 15 seconds pass. startEndpoint must have run, setting the port, before any request is
 * sent.
 */
package com.renvifen.core.api.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.newGameMenu.api.v3.RemoveBuddyDeleteRequest;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.login.datasource.SessionCreateRequest;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An email login request goes through the program's client (APIAsyncClient on Volley) to an
 * endpoint on 127.0.0.1, which answers with the server's envelope.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = APIAsyncClientTest.HostApplication.class)
public class APIAsyncClientTest {

    /**
     * The host's part only: the static instance and Config the request path reads, without the
     * SDK start-up and the start-up requests of the real onCreate.
     */
    public static class HostApplication extends Application {
        @Override
        public void onCreate() {
            // Sets the Application's static instance that the request path reads; without it and
            // Config, building the request would find neither.
            instance = this;
            Config.initialize(this);
        }
    }

    /**
     * Static because the anonymous request in the static toLocalEndpoint reads it when the request
     * is sent; it is reassigned in each test with that test's new port.
     */
    private static String baseUrl;
    private HttpServer server;
    /**
     * Filled by the server's handler thread, and read by the test only after send has returned.
     */
    private final List<String> signatures = new ArrayList<>();
    private final List<String> queries = new ArrayList<>();

    @Before
    public void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free port, which is read back after start to form baseUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A session for the known email and password, else the server's error 4003 with HTTP 404
        // (Volley would send a 401 or 403 a second time, as an auth failure worth a retry).
        server.createContext("/v2/sessions/", exchange -> {
            signatures.add(exchange.getRequestHeaders().getFirst("X-RenviFen-Signature"));
            queries.add(exchange.getRequestURI().getRawQuery());
            JsonObject body = com.google.gson.JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Success needs a POST carrying exactly the known email and password; any other
            // request gets the error envelope.
            boolean ok = "POST".equals(exchange.getRequestMethod())
                    && "player@example.com".equals(body.get("Email").getAsString())
                    && "secret".equals(body.get("Password").getAsString());
            String envelope = ok
                    ? "{\"IsSuccess\":true,\"Data\":{\"UserId\":7,\"Name\":\"Player\",\"SessionToken\":\"token-7\",\"IsGuest\":false},\"Error\":null}"
                    : "{\"IsSuccess\":false,\"Data\":null,\"Error\":{\"Code\":4003,\"Message\":\"No account for this email\",\"HttpCode\":404}}";
            byte[] bytes = envelope.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The HTTP status matches the envelope, 200 or 404, and the content length is the
            // UTF-8 byte count.
            exchange.sendResponseHeaders(ok ? 200 : 404, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Removing a buddy is answered with no content.
        server.createContext("/v3/buddies/", exchange -> {
            // A length of -1 tells HttpServer there is no body, and close ends the exchange
            // because no body stream is written.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopEndpoint() {
        server.stop(0);
    }

    /**
     * The program's request, sent to the local endpoint: only the host differs from what the app
     * builds (getHostUrl reads the base-URL resource).
     */
    private static APIRequest toLocalEndpoint(APIRequest request) {
        // Keeps the method, endpoint and parameters as built by the program; only the host
        // changes.
        return new APIRequest(request.getMethod(), request.getEndpoint(), request.getParams()) {
            @Override
            public String getHostUrl() {
                return baseUrl;
            }
        };
    }

    /**
     * Keeps whichever callback fires. done turns true on the first one, which lets send stop
     * waiting.
     */
    private static class Recorder extends TypedAsyncHttpResponseHandler<SessionCreateResponse> {
        APIResponse<SessionCreateResponse> success;
        APIResponse<SessionCreateResponse> failure;
        Throwable error;

        Recorder() {
            // The anonymous TypeToken captures the full generic type, so the envelope's Data is
            // read as a SessionCreateResponse.
            super(new TypeToken<APIResponse<SessionCreateResponse>>() {});
        }

        @Override
        public void onSuccess(int httpStatus, APIResponse<SessionCreateResponse> content) {
            success = content;
        }

        @Override
        public void onFailure(APIResponse<SessionCreateResponse> response) {
            failure = response;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }

        boolean done() {
            return success != null || failure != null || error != null;
        }
    }

    private static Recorder send(String email, String password) throws InterruptedException {
        return send(new SessionCreateRequest(email, password).toAPIRequest());
    }

    private static Recorder send(APIRequest request) throws InterruptedException {
        Recorder recorder = new Recorder();
        APIAsyncClient.run(toLocalEndpoint(request), recorder);
        // Volley answers on the main looper.
        long deadline = System.currentTimeMillis() + 15000;
        // Each pass runs the callbacks queued on the main looper, then sleeps 10 ms so Volley's
        // network thread can progress. After the deadline the Recorder is returned even with no
        // outcome, and the null checks then fail.
        while (!recorder.done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void theEnvelopeReachesOnSuccessOrOnFailureWithTheErrorCode() throws Exception {
        Recorder loggedIn = send("player@example.com", "secret");
        assertNull(loggedIn.error);
        assertNotNull(loggedIn.success);
        // The status is the HTTP code of the reply, here 200, carried on the parsed envelope.
        assertEquals(200, loggedIn.success.getStatusCode());
        assertEquals(7, loggedIn.success.getData().getUserId());
        assertEquals("token-7", loggedIn.success.getData().getSessionToken());

        Recorder refused = send("nobody@example.com", "secret");
        assertNull(refused.error);
        assertNull(refused.success);
        assertNotNull(refused.failure);
        assertEquals(404, refused.failure.getStatusCode());
        // Both the code and HttpCode come from the envelope's Error object, not from the HTTP
        // status line.
        assertEquals(4003, refused.failure.getError().getCode());
        assertEquals(404, refused.failure.getError().getHttpCode());
        assertEquals("No account for this email", refused.failure.getErrorMessage());

        // Each call is signed and carries the default parameters and a fresh nonce.
        assertEquals(2, signatures.size());
        for (int i = 0; i < 2; i++) {
            assertNotNull(signatures.get(i));
            assertTrue(signatures.get(i).length() > 0);
            assertTrue(queries.get(i).contains("c_platform=android"));
            assertTrue(queries.get(i).contains("c_nonce="));
        }
        // Both calls share the same endpoint and body, so differing signatures come from the
        // per-call nonce.
        assertTrue(!signatures.get(0).equals(signatures.get(1)));
    }

    @Test
    public void anAnswerWithNoContentReachesOnSuccessWithItsStatus() throws Exception {
        // 42 is the buddy id passed to the request; the endpoint answers every path under
        // /v3/buddies/ alike.
        Recorder removed = send(new RemoveBuddyDeleteRequest(42).toAPIRequest());
        assertNull(removed.error);
        assertNull(removed.failure);
        assertNotNull(removed.success);
        assertEquals(204, removed.success.getStatusCode());
        // A 204 with no body still reaches onSuccess, with its status and null data, rather than
        // onFailure or onError.
        assertNull(removed.success.getData());
    }
}
