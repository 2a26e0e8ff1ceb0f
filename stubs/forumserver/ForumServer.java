/*
 * Stand-in for a forum module's server, which is not part of the app and cannot be had here: a small
 * HTTP server on this machine's loopback, JDK only, with its own forum settings and accounts.
 *   GET  /forum                         the forum's settings
 *   POST /login  username, password     a new session, or 401 for a wrong sign-in
 *   GET  /user   header "Session"       the session's user, or 401
 * Answers are JSON objects of strings; a flag is "1" when on.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ForumServer {

    /** The forum's settings as served; a test or a run may change them. */
    public final Map<String, String> forum = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** How many requests it has answered. */
    public final AtomicInteger requests = new AtomicInteger();

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public ForumServer(int port) throws IOException {
        forum.put("guestPeopleEnabled", "1");
        forum.put("signUpEnabled", "1");
        forum.put("searchEnabled", "0");
        forum.put("peopleHidden", "0");
        addUser("alice", "wonderland", "1", "http://localhost:" + port + "/avatars/alice.png", "1", "1");
        addUser("bob", "builder", "2", null, "1", "0");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/forum", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, forum);
            }
        });
        server.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = parseForm(exchange.getRequestBody());
                String username = form.get("username");
                if (username != null && form.get("password") != null && form.get("password").equals(passwords.get(username))) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, username);
                    send(exchange, 200, Collections.singletonMap("session", session));
                } else {
                    send(exchange, 401, Collections.singletonMap("error", "wrong username or password"));
                }
            }
        });
        server.createContext("/user", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String session = exchange.getRequestHeaders().getFirst("Session");
                String username = session == null ? null : sessions.get(session);
                if (username == null) {
                    send(exchange, 401, Collections.singletonMap("error", "no session"));
                } else {
                    send(exchange, 200, users.get(username));
                }
            }
        });
        server.start();
    }

    private void addUser(String username, String password, String userId, String avatarUrl,
                         String canMessage, String canConversation) {
        Map<String, String> user = new LinkedHashMap<String, String>();
        user.put("username", username);
        user.put("userId", userId);
        user.put("avatarUrl", avatarUrl);
        user.put("canMessage", canMessage);
        user.put("canConversation", canConversation);
        passwords.put(username, password);
        users.put(username, user);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : FileUtils.readText(in).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private void send(HttpExchange exchange, int status, Map<String, String> fields) throws IOException {
        requests.incrementAndGet();
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(field.getKey())).append(':')
                    .append(field.getValue() == null ? "null" : quote(field.getValue()));
        }
        byte[] body = json.append('}').toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
