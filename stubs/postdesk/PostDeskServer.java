/*
 * Stand-in for the PostDesk back end, which can't be had here: serves the four endpoints that MainActivity calls
 * over HTTPS on 127.0.0.1:443 with the self-signed key in stubs/postdesk.p12 (app.postdesk.example). It keeps
 * the saved logins and each post it is given; Facebook and X themselves are not reached.
 */
package postdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostDeskServer {
    /** Saved logins by platform ("facebook", "x"). */
    public final Map<String, JSONObject> logins = new ConcurrentHashMap<>();
    /** The posts each platform got, as they arrived. */
    public final Map<String, List<JSONObject>> posts = new ConcurrentHashMap<>();
    private HttpsServer server;

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/postdesk.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            reply = route(exchange).toString();
        } catch (Exception e) {
            code = 400;
            reply = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange exchange) throws Exception {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (route.equals("GET /api/status")) {
            return new JSONObject().put("facebook", status("facebook", "pageId")).put("x", status("x", "userId"));
        }
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        switch (route) {
            case "POST /api/settings/facebook":
                return save("facebook", body, "pageId", "accessToken");
            case "POST /api/settings/x":
                return save("x", body, "apiKey", "apiKeySecret", "accessToken", "accessTokenSecret");
            case "POST /api/posts":
                return publish(body);
            default:
                throw new IllegalArgumentException("No such endpoint: " + route);
        }
    }

    private JSONObject status(String platform, String idName) throws Exception {
        JSONObject login = logins.get(platform);
        return new JSONObject().put("connected", login != null).put(idName, login == null ? "" : login.optString(idName));
    }

    private JSONObject save(String platform, JSONObject body, String... required) throws Exception {
        for (String name : required) {
            if (body.optString(name).trim().isEmpty()) throw new IllegalArgumentException(name + " is required.");
        }
        logins.put(platform, body);
        return new JSONObject().put("saved", true);
    }

    private JSONObject publish(JSONObject body) throws Exception {
        JSONArray platforms = body.optJSONArray("platforms");
        if (body.optString("content").trim().isEmpty()) throw new IllegalArgumentException("content is required.");
        if (platforms == null || platforms.length() == 0) throw new IllegalArgumentException("platforms are required.");
        JSONObject results = new JSONObject();
        for (int i = 0; i < platforms.length(); i++) {
            String platform = platforms.getString(i);
            if (logins.containsKey(platform)) {
                posts.computeIfAbsent(platform, p -> new CopyOnWriteArrayList<>()).add(body);
                results.put(platform, new JSONObject().put("success", true));
            } else {
                results.put(platform, new JSONObject().put("success", false).put("error", "No saved login."));
            }
        }
        return new JSONObject().put("platformResults", results);
    }
}
