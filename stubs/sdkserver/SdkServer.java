// Stand-in for the SDK's server, which can't be had here: a small HTTP server on a loopback port
// with the two endpoints that the SDK calls. Tests and the example start it and point the
// configuration's base URL at getBaseUrl().
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device registration: POST /3.0/registration/gcm/{appKey} with the device attributes answers a
 * new user id and channel id, for an app key that the server knows.
 * Zebra: POST /dla/1.0/apps/{appKey}/users/{userId}/channels/{channelId}/register with
 * {"type":"zebra","deviceId":...} keeps the id, or answers 400 when the channel has one already;
 * PUT on the same path replaces it. An empty deviceId is no id.
 */
public class SdkServer {

    /** A registered channel: its app, its user, the device attributes sent and its Zebra id. */
    public static final class Channel {
        public final String appKey;
        public final String userId;
        public final JSONObject device;
        public volatile String zebraId = "";

        Channel(String appKey, String userId, JSONObject device) {
            this.appKey = appKey;
            this.userId = userId;
            this.device = device;
        }
    }

    private final Set<String> appKeys;
    private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    private final HttpServer server;

    public SdkServer(String... appKeys) throws IOException {
        this.appKeys = new HashSet<String>(Arrays.asList(appKeys));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public SdkServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The registered channels by channel id. */
    public Map<String, Channel> getChannels() {
        return channels;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            if (path.length == 4 && path[0].equals("3.0") && path[1].equals("registration") && path[2].equals("gcm") && method.equals("POST")) {
                register(exchange, path[3], body);
            } else if (path.length == 9 && path[0].equals("dla") && path[1].equals("1.0") && path[2].equals("apps") && path[4].equals("users")
                    && path[6].equals("channels") && path[8].equals("register")) {
                registerZebra(exchange, method, path[3], path[5], path[7], body);
            } else {
                answer(exchange, 404, "no such endpoint");
            }
        } catch (Exception e) {
            answer(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private void register(HttpExchange exchange, String appKey, JSONObject device) throws Exception {
        if (!appKeys.contains(appKey)) {
            answer(exchange, 404, "unknown app key " + appKey);
            return;
        }
        String userId = UUID.randomUUID().toString();
        String channelId = UUID.randomUUID().toString();
        channels.put(channelId, new Channel(appKey, userId, device));
        answer(exchange, 200, new JSONObject().put("userId", userId).put("channelId", channelId).toString());
    }

    private void registerZebra(HttpExchange exchange, String method, String appKey, String userId, String channelId, JSONObject body) throws Exception {
        Channel channel = channels.get(channelId);
        if (channel == null || !channel.appKey.equals(appKey) || !channel.userId.equals(userId) || !"zebra".equals(body.getString("type"))) {
            answer(exchange, 404, "unknown channel");
        } else if (method.equals("POST") && !channel.zebraId.isEmpty()) {
            answer(exchange, 400, "channel has a Zebra id");
        } else if (method.equals("POST") || method.equals("PUT")) {
            channel.zebraId = body.getString("deviceId");
            answer(exchange, 200, "");
        } else {
            answer(exchange, 405, method);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
