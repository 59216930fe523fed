/*
 * Queues analytics events through SyncEventsController against a local HTTP server that stands in
 * for the collector under /event. The server can be switched between accepting (200 with a msgpack
 * result) and refusing (503, no body). A refused flush must leave the event queued and the
 * sequence counter untouched, and the next accepted flush sends it exactly once. A second test
 * round-trips an event through EventDtoConverter to check that a double property comes back
 * unchanged.
 */
package com.cydero.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.api.AnalyticsApiImpl;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.queue.EventDtoConverter;
import com.cydero.analytics.util.PrimitiveDictionary;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventQueueRetryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile boolean collectorUp;
    /**
     * Filled from the handler thread and read by assertions on the test thread.
     */
    private final List<String> receivedBatches = new CopyOnWriteArrayList<>();

    @Before
    public void startCollector() throws IOException {
        // On the device msgpack builds its templates by reflection (it detects Dalvik); on the JVM
        // its javassist code generation cannot see classes of Robolectric's sandbox loader.
        System.setProperty("msgpack.dynamic-codegen.enabled", "false");
        // Port 0 lets the system pick a free port, read back later through getAddress; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = readAll(exchange.getRequestBody());
                byte[] answer;
                int status;
                if (collectorUp) {
                    // ISO-8859-1 maps each byte to one char, so the msgpack body becomes a string
                    // in which the event name's ASCII bytes can be found with contains.
                    receivedBatches.add(new String(body, StandardCharsets.ISO_8859_1));
                    // BaseResult {success: true, error: nil}
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    Packer packer = new MessagePack().createPacker(out);
                    packer.writeArrayBegin(2);
                    packer.write(true);
                    packer.writeNil();
                    packer.writeArrayEnd();
                    answer = out.toByteArray();
                    status = 200;
                } else {
                    answer = new byte[0];
                    status = 503;
                }
                exchange.getResponseHeaders().add("Content-Type", "application/x-msgpack");
                // HttpExchange takes -1 as "no body" and 0 as "chunked", so the empty 503 answer
                // passes -1 while the 200 answer passes its exact byte count.
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                OutputStream os = exchange.getResponseBody();
                os.write(answer);
                // Closing the response body ends the exchange; without it the client would keep
                // waiting for the answer.
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stopCollector() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream, since the request body may arrive in several chunks.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void eventStaysQueuedWhenTheCollectorFailsAndGoesOutOnTheNextFlush() throws IOException {
        // A fresh folder per test, deleted by the rule afterwards, so no event buffered by one run
        // is left for the next.
        final File buffer = folder.newFolder("analytics");
        final String endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        Settings settings = new Settings() {
            @Override
            public File bufferFolder() {
                return buffer;
            }

            @Override
            public String apiKey() {
                return "test-key";
            }

            @Override
            public String endpoint() {
                return endpoint;
            }

            @Override
            public int flushRetriesIntents() {
                return 0;
            }
        };
        PropertiesProvider properties = new PropertiesProvider() {
            @Override
            public PrimitiveDictionary getProperties() {
                return new PrimitiveDictionary();
            }
        };
        AnalyticsApi api = new AnalyticsApiImpl(settings, properties);
        DeviceTokenProvider tokens = new DeviceTokenProvider() {
            @Override
            public String getDeviceToken() {
                return "device-token";
            }

            @Override
            public void retrieveDeviceToken(AnalyticsApi api, DeviceTokenListener listener) {
            }
        };
        // Always online, so collectorUp is the one thing that changes between flushes.
        DeviceStatus online = new DeviceStatus() {
            @Override
            public boolean isConnected() {
                return true;
            }
        };
        // Counter backed by an AtomicInteger the test reads directly, to see how far the
        // controller advanced it.
        final AtomicInteger sequence = new AtomicInteger();
        SequenceCounter counter = new SequenceCounter() {
            @Override
            public int incrementAndGet() {
                return sequence.incrementAndGet();
            }

            @Override
            public int get() {
                return sequence.get();
            }
        };
        SyncEventsController controller = new SyncEventsController(settings, tokens, api, online, counter);

        EventDto event = new EventDto();
        event.setName("dice_rolled_event");
        event.setTime(1234L);
        controller.queue(event);

        // Collector refusing: no batch arrives and the counter stays at 0.
        collectorUp = false;
        controller.flush();
        assertEquals(0, receivedBatches.size());
        assertEquals(0, sequence.get());

        // Collector accepting: the still-queued event goes out in one batch and the counter moves
        // to 1.
        collectorUp = true;
        controller.flush();
        assertEquals(1, receivedBatches.size());
        assertTrue(receivedBatches.get(0).contains("dice_rolled_event"));
        assertEquals(1, sequence.get());

        // Sent once accepted: nothing is left for a third flush.
        controller.flush();
        // Still one batch after the third flush, so the accepted event was not sent again.
        assertEquals(1, receivedBatches.size());
    }

    @Test
    public void queuedEventKeepsItsDoublePropertyWhole() throws IOException {
        EventDto event = new EventDto();
        event.setName("dice_rolled_event");
        // 0.1 has no exact binary form, so any narrowing to float on the way would come back as
        // 0.10000000149011612 and fail the equality.
        event.getProperties().put("average", 0.1d);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        EventDtoConverter converter = new EventDtoConverter();
        // Writes the event as it would be stored, then reads it back from the same bytes.
        converter.toStream(event, stored);
        EventDto read = converter.from(new ByteArrayInputStream(stored.toByteArray()));
        assertEquals(0.1d, read.getProperties().get("average"));
    }
}
