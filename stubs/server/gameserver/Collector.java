/*
 * Stand-in for the analytics collector (https://collector.example, the endpoint of com.cydero.analytics), which
 * can't be had. The game server starts it beside itself over TLS on 127.0.0.4:443, with the certificate for
 * collector.example that the build makes (target/device, pom.xml); the device's hosts file and trust store
 * (same folder) lead the app there. POST /register hands out a device token for the app's API key (401 for
 * another); POST /event decodes the msgpack message and keeps its events. Both answer in msgpack, as the
 * client's RegistrationResult and BaseResult read it, and log what they took with -Dgameserver.log=true.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Collector {
    /** The loopback address the device's hosts file gives collector.example. */
    static final String ADDRESS = "127.0.0.4";
    /** The collector's key and certificate, made by the build. */
    static final String KEY_STORE = "target/device/collector.p12";
    private static final char[] PASSWORD = "collector".toCharArray();
    /** The device properties that identify a device: the first one given counts. */
    private static final String[] DEVICE_IDS = {"sys.google_advertising_id", "sys.android_id", "sys.serial", "sys.imei"};

    /** An event as a device sent it, with the message that carried it. */
    public static final class Event {
        public final String device;
        public final long sequence;
        public final String name;
        public final long time;
        public final long type;
        public final Map<String, Object> properties;

        /** The event at {@code at} of a message's events, a duplicate filled in from the events it names. */
        @SuppressWarnings("unchecked")
        Event(String device, long sequence, List<?> batch, int at) {
            this.device = device;
            this.sequence = sequence;
            List<?> e = (List<?>) batch.get(at);
            time = (Long) e.get(0);
            type = (Long) e.get(2);
            properties = new LinkedHashMap<>((Map<String, Object>) e.get(5));
            // a duplicate has no name: its duplicateIndex is its parent's place in the message, and it leaves
            // out the properties it shares with its parent's chain
            String n = (String) e.get(3);
            for (int hops = 0; n == null && hops < batch.size(); hops++) {
                e = (List<?>) batch.get(((Long) e.get(4)).intValue());
                n = (String) e.get(3);
                ((Map<String, Object>) e.get(5)).forEach(properties::putIfAbsent);
            }
            name = n;
        }
    }

    private final String apiKey = configuredApiKey();
    /** A device's id (its first DEVICE_IDS property) to its token. */
    private final Map<String, String> tokens = new HashMap<>();
    /** The tokens handed out. */
    private final Set<String> devices = new HashSet<>();
    private final List<Map<String, Object>> registrations = Collections.synchronizedList(new ArrayList<>());
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer https;

    Collector start() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, PASSWORD);
            // the JVM's first TLS provider: under Robolectric that is Conscrypt, whose EC parameters the JDK's own can't use
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.createContext("/", this::serve);
        https.start();
        System.out.println("collector: listening on https://collector.example (" + ADDRESS + ":443)");
        return this;
    }

    void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    /** The device properties of each registration, in order. */
    public List<Map<String, Object>> registrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }

    /** The events received, in order. */
    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        int status = 200;
        Object[] answer;
        try {
            if (!call.equals("POST /register") && !call.equals("POST /event")) {
                status = 404;
                answer = new Object[] {false, "Not found"};
            } else if (!apiKey.equals(ex.getRequestHeaders().getFirst("x-cydero-titan-auth"))) {
                status = 401;
                answer = new Object[] {false, "Invalid API key"};
            } else if (call.equals("POST /register")) {
                answer = register((Map<?, ?>) plain(new MessagePack().read(body)));
            } else {
                answer = event((List<?>) plain(new MessagePack().read(body)));
            }
        } catch (IOException | RuntimeException e) {
            status = 400;
            answer = new Object[] {false, "Malformed message: " + e};
        }
        if (Boolean.getBoolean("gameserver.log")) {
            System.out.println("collector: " + call + " -> " + status + (answer[0].equals(true) ? "" : " " + answer[1]));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(out);
        packer.writeArrayBegin(answer.length);
        for (Object o : answer) {
            if (o == null) {
                packer.writeNil();
            } else {
                packer.write(o);
            }
        }
        packer.writeArrayEnd();
        ex.getResponseHeaders().add("Content-Type", "application/x-msgpack");
        ex.sendResponseHeaders(status, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    /** RegistrationResult {success, error, token, identificationSource}: a device known by an id keeps its token. */
    private Object[] register(Map<?, ?> properties) {
        String source = "none";
        String id = null;
        for (String key : DEVICE_IDS) {
            Object value = properties.get(key);
            if (id == null && value != null && !value.toString().isEmpty()) {
                source = key;
                id = key + "=" + value;
            }
        }
        String token;
        synchronized (devices) {
            token = id == null ? UUID.randomUUID().toString() : tokens.computeIfAbsent(id, k -> UUID.randomUUID().toString());
            devices.add(token);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> props = (Map<String, Object>) properties;
        registrations.add(props);
        if (Boolean.getBoolean("gameserver.log")) {
            System.out.println("collector: device " + token + " registered (by " + source + "): " + properties);
        }
        return new Object[] {true, null, token, source};
    }

    /** MessageDto {deviceToken, session, sequence, buildType, events}; each EventDto {time, priority, type, name, duplicateIndex, properties}. */
    private Object[] event(List<?> message) {
        String device = (String) message.get(0);
        synchronized (devices) {
            if (!devices.contains(device)) {
                return new Object[] {false, "Unknown device token " + device};
            }
        }
        long sequence = (Long) message.get(2);
        List<?> batch = (List<?>) message.get(4);
        for (int i = 0; i < batch.size(); i++) {
            Event event = new Event(device, sequence, batch, i);
            events.add(event);
            if (Boolean.getBoolean("gameserver.log")) {
                System.out.println("collector: event " + event.name + " " + event.properties + " (device " + device
                        + ", sequence " + sequence + ")");
            }
        }
        return new Object[] {true, null};
    }

    /** A msgpack value as plain Java: null, Boolean, Long, Double, String, List or Map. */
    private static Object plain(Value v) {
        switch (v.getType()) {
            case BOOLEAN:
                return v.asBooleanValue().getBoolean();
            case INTEGER:
                return v.asIntegerValue().getLong();
            case FLOAT:
                return v.asFloatValue().getDouble();
            case RAW:
                return v.asRawValue().getString();
            case ARRAY:
                List<Object> list = new ArrayList<>();
                for (Value e : v.asArrayValue()) {
                    list.add(plain(e));
                }
                return list;
            case MAP:
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<Value, Value> e : v.asMapValue().entrySet()) {
                    map.put(String.valueOf(plain(e.getKey())), plain(e.getValue()));
                }
                return map;
            default:
                return null;
        }
    }

    /** The app's TITAN_API_KEY string, the key this collector issued to it. */
    static String configuredApiKey() {
        String key = GameServer.configured(Pattern.compile("name=\"TITAN_API_KEY\"[^>]*>([^<]*)<"));
        if (key == null) {
            throw new IllegalStateException("no TITAN_API_KEY in src/main/res/values");
        }
        return key.trim();
    }
}
