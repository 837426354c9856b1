// Stand-in for the SDK's API server, for tests and the example app.
// The real server is outside code; this one keeps its state in memory and
// writes uploads to a data folder. Run alone with: StubServer <port> <dataDir>
package co.garlador.garlador.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves HTTP on the loopback address: handle sends GET requests to serveGif, which returns the
 * stored GIF of a known share id, and parses each POST body as JSON before passing it to post.
 * Under one lock, post finds or creates the user for the body's app and client, then records link
 * events, saves a share's decoded GIF and PNG, lists the caller's own shares with click counts, or
 * appends a debug entry. Each reply to a recognised POST carries the user's referral link and
 * drains that user's queued events. A link click queues a LINK_CLICKED event for the referrer
 * named by garlador_ref and counts a click on that referrer's share. Call start after construction
 * and stop to release the server and its threads.
 */
public class StubServer {
    /** Every POST that reached the server: {"path": ..., "body": ...}. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final File dataDir;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, User> usersByKey = new HashMap<>();   // app + "\n" + client
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, Share> shares = new HashMap<>();      // by share id

    private static class User {
        String code;
        JSONArray queue = new JSONArray();   // events waiting for the next reply
    }

    private static class Share {
        String id, path;
        User owner;
        int clicks;
    }

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveGif(ex, path);
            } else {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body;
                try {
                    body = new JSONObject(text);
                } catch (JSONException e) {
                    send(ex, 400, "text/plain", "body is not JSON");
                    return;
                }
                received.add(new JSONObject().put("path", path).put("body", body));
                JSONObject reply = post(path, body);
                if (reply == null) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, 200, "application/json", reply.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void serveGif(HttpExchange ex, String path) throws IOException {
        String id = path.substring(path.lastIndexOf('/') + 1);
        File gif = new File(dataDir, id + ".gif");
        if (knownShare(id) && gif.isFile()) {
            send(ex, 200, "image/gif", Files.readAllBytes(gif.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private synchronized boolean knownShare(String id) {
        return !id.isEmpty() && shares.containsKey(id);
    }

    /** Handles one POST; returns the reply, or null for an unknown path. */
    private synchronized JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        String app = body.optString("app");
        User user = user(app, body.optString("client"));
        JSONObject reply = new JSONObject();
        switch (path) {
            case "/events": {
                JSONArray events = body.optJSONArray("events");
                int n = events == null ? 0 : events.length();
                for (int i = 0; i < n; i++) {
                    JSONObject event = events.getJSONObject(i);
                    if ("link".equals(event.optString("name"))) {
                        linkClicked(user, event.optJSONObject("properties"));
                    }
                }
                reply.put("accepted", n);
                break;
            }
            case "/shares": {
                String id = body.getString("id");
                Share share = shares.get(id);
                if (share == null) {
                    share = new Share();
                    share.id = id;
                    shares.put(id, share);
                }
                share.path = body.optString("path");
                share.owner = user;
                Files.write(new File(dataDir, id + ".gif").toPath(), Base64.getDecoder().decode(body.optString("gif")));
                Files.write(new File(dataDir, id + ".png").toPath(), Base64.getDecoder().decode(body.optString("still")));
                reply.put("url", shareUrl(share));
                break;
            }
            case "/shares/sync": {
                JSONArray ids = body.optJSONArray("ids");
                JSONArray list = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    Share share = shares.get(ids.optString(i));
                    if (share != null && share.owner == user) {
                        list.put(new JSONObject().put("id", share.id).put("url", shareUrl(share))
                                .put("clicks", share.clicks));
                    }
                }
                reply.put("shares", list);
                break;
            }
            case "/debug": {
                String entry = "--- " + System.currentTimeMillis() + " package=" + body.optString("package") + "\n"
                        + "data: " + body.opt("data") + "\n" + "log:\n" + body.optString("log") + "\n";
                Files.write(new File(dataDir, "debug.log").toPath(), entry.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                break;
            }
            default:
                return null;
        }
        reply.put("time", System.currentTimeMillis());
        reply.put("referralLink", baseUrl() + "/?garlador_ref=" + user.code);
        reply.put("sharingUrlPath", app);
        reply.put("events", user.queue);
        user.queue = new JSONArray();
        return reply;
    }

    /** A "link" event: tell the referrer named in the link, and count a click on its share. */
    private void linkClicked(User clicker, JSONObject properties) throws JSONException {
        String link = properties == null ? "" : properties.optString("link");
        Matcher code = Pattern.compile("[?&]garlador_ref=([^&#]*)").matcher(link);
        User referrer = code.find() ? usersByCode.get(code.group(1)) : null;
        if (referrer == null || referrer == clicker) return;
        referrer.queue.put(new JSONObject().put("type", "LINK_CLICKED")
                .put("referralCode", clicker.code).put("link", link));
        String linkPath = URI.create(link).getPath();
        Share share = shares.get(linkPath.substring(linkPath.lastIndexOf('/') + 1));
        if (share != null && share.owner == referrer) share.clicks++;
    }

    /** Finds or makes the user for app + client, with a random referral code. */
    private User user(String app, String client) {
        return usersByKey.computeIfAbsent(app + "\n" + client, k -> {
            User u = new User();
            do {
                u.code = UUID.randomUUID().toString().substring(0, 8);
            } while (usersByCode.containsKey(u.code));
            usersByCode.put(u.code, u);
            return u;
        });
    }

    private String shareUrl(Share share) {
        return baseUrl() + "/" + share.path + "/" + share.id + "?garlador_ref=" + share.owner.code;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stub-data");
        StubServer stub = new StubServer(port, dir).start();
        System.out.println(stub.baseUrl());
    }
}
