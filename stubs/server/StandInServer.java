// Stand-in for the servers the app talks to (the game server api.dictation.example, the update
// server updates.example and the Twitter API). None of them can be had here, so this one small
// program answers them all. The app reaches it as an HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort):
// requests arrive with absolute URIs and are answered by host and path. It is not part of the app.
// Twitter (api.twitter.com) is reached over http through twitter4j's twitter4j.* settings.
//
//   java stubs/server/StandInServer.java [--port 8765] [--lead 60] [--spacing 20] [--window 15]
//        [--version 1] [--content stubs/server/content] [--words stubs/server/words.txt] [--offset 0]
//
// --lead: seconds from the start of this server to the programme's first word window;
// --spacing: seconds from one word window to the next; --window: seconds each window stays open;
// --version: the content version the update server offers; --content: the folder whose files make
// the content package; --words: the programme's words, one a line; --offset: seconds its clock
// runs ahead of this machine's.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    private final long offsetMs;
    private final long startDate;
    private final int spacingMs;
    private final int windowMs;
    private final int version;
    private final File content;
    private final List<String> words;
    private final Map<String, String> users = new HashMap<>();
    private final List<String> answers = new ArrayList<>();
    private final Map<String, String> requestTokens = new HashMap<>();
    private final Map<String, String> verifiers = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final List<String> statuses = new ArrayList<>();

    StandInServer(Map<String, String> options) throws IOException {
        offsetMs = (long) (Double.parseDouble(options.getOrDefault("offset", "0")) * 1000);
        long now = clock();
        int leadMs = (int) (Double.parseDouble(options.getOrDefault("lead", "60")) * 1000);
        spacingMs = (int) (Double.parseDouble(options.getOrDefault("spacing", "20")) * 1000);
        windowMs = (int) (Double.parseDouble(options.getOrDefault("window", "15")) * 1000);
        version = Integer.parseInt(options.getOrDefault("version", "1"));
        content = new File(options.getOrDefault("content", "stubs/server/content"));
        words = Files.readAllLines(new File(options.getOrDefault("words", "stubs/server/words.txt")).toPath(), StandardCharsets.UTF_8);
        // The programme starts a spacing before its first word, so that the first window opens
        // --lead seconds from now.
        startDate = now + leadMs - spacingMs;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        StandInServer server = new StandInServer(options);
        int port = Integer.parseInt(options.getOrDefault("port", "8765"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log(exchange.getRequestMethod() + " " + host + path + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
            if ("updates.example".equals(host)) {
                updates(exchange, path);
            } else if ("api.twitter.com".equals(host)) {
                twitter(exchange, path, params(uri.getRawQuery()), params(body));
            } else if ("api.dictation.example".equals(host)) {
                game(exchange, path, params(uri.getRawQuery()), params(body));
            } else {
                send(exchange, 404, "text/plain", "no such host here: " + host);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // --- the game server -------------------------------------------------------------------

    private void game(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form) throws IOException {
        String resource = path.replaceFirst("^/services/1.0/resources/", "");
        long now = clock();
        if (resource.equals("date")) {
            json(exchange, "{\"st\":\"0\",\"txt\":\"" + now + "\"}");
        } else if (resource.equals("user") && exchange.getRequestMethod().equals("POST")) {
            register(exchange, form);
        } else if (resource.equals("program/active")) {
            json(exchange, "{\"st\":\"0\",\"txt\":" + (now < endDate()) + "}");
        } else if (resource.equals("program")) {
            json(exchange, "{\"st\":0,\"content\":\"" + programme().replace("\"", "\\\"") + "\"}");
        } else if (resource.startsWith("word/") && exchange.getRequestMethod().equals("POST")) {
            int id = Integer.parseInt(resource.substring("word/".length()));
            String value = form.getOrDefault("value", "");
            synchronized (answers) {
                answers.add(id + " " + form.get("userId") + " " + value + " " + form.get("isWinning"));
            }
            boolean known = id >= 1 && id <= words.size();
            json(exchange, "{\"st\":\"" + (known ? 0 : 1) + "\",\"content\":{\"txt\":\"" + value + "\",\"wordId\":" + id
                    + ",\"value\":\"" + value + "\",\"isWinning\":" + Boolean.parseBoolean(form.get("isWinning"))
                    + ",\"received\":" + answers.size() + "}}");
        } else if (resource.equals("answers")) {
            synchronized (answers) {
                send(exchange, 200, "text/plain", String.join("\n", answers));
            }
        } else {
            send(exchange, 404, "text/plain", "no resource " + resource);
        }
    }

    /** Registers a user whose Authorization header is the register token of its data. */
    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        String town = form.get("townshipId");
        String gender = form.get("gender");
        String birth = form.get("birthDate");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String auth2 = exchange.getRequestHeaders().getFirst("Authorization2");
        if (town == null || gender == null || birth == null || auth == null || auth2 == null
                || !md5(town + gender + birth + Long.parseLong(auth2, 16)).equalsIgnoreCase(auth)) {
            json(exchange, "{\"st\":\"1\",\"txt\":\"unauthorized\"}");
            return;
        }
        String token;
        synchronized (users) {
            token = md5(town + gender + birth + System.nanoTime() + users.size());
            users.put(token, town + " " + gender + " " + birth);
        }
        log("registered " + users.get(token) + " as " + token);
        json(exchange, "{\"st\":\"0\",\"txt\":\"" + token + "\"}");
    }

    private String programme() {
        StringBuilder json = new StringBuilder("{\"id\":1,\"startDate\":" + startDate + ",\"words\":[");
        for (int i = 0; i < words.size(); i++) {
            int in = (i + 1) * spacingMs;
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"index\":").append(i + 1)
                    .append(",\"value\":\"").append(words.get(i)).append("\",\"timeSpanIn\":").append(in)
                    .append(",\"timeSpanOut\":").append(in + windowMs).append('}');
        }
        return json.append("]}").toString();
    }

    private long clock() {
        return System.currentTimeMillis() + offsetMs;
    }

    private long endDate() {
        return startDate + words.size() * (long) spacingMs + windowMs;
    }

    // --- the update server -----------------------------------------------------------------

    private void updates(HttpExchange exchange, String path) throws IOException {
        if (path.equals("/android/egdupdate.xml")) {
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><egdupdate><version>" + version
                    + "</version><soundsUrl>http://updates.example/android/egdcontent_v" + version
                    + ".zip</soundsUrl></egdupdate>");
        } else if (path.equals("/android/egdcontent_v" + version + ".zip")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                File[] files = content.listFiles();
                for (File file : files == null ? new File[0] : files) {
                    if (file.isFile()) {
                        out.putNextEntry(new ZipEntry(file.getName()));
                        out.write(Files.readAllBytes(file.toPath()));
                        out.closeEntry();
                    }
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, zip.size());
            try (OutputStream out = exchange.getResponseBody()) {
                zip.writeTo(out);
            }
        } else {
            send(exchange, 404, "text/plain", "no file " + path);
        }
    }

    // --- the Twitter API (OAuth 1.0a sign-in and status updates) -----------------------------

    private synchronized void twitter(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form)
            throws IOException {
        // OAuth values come in the Authorization header, in the form body or in the query.
        Map<String, String> oauth = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
        form.forEach(oauth::putIfAbsent);
        query.forEach(oauth::putIfAbsent);
        // No oauth_signature or token secret is checked on any request, and any consumer key is
        // accepted, unlike Twitter, which rejects a request whose signature does not match.
        if (path.equals("/oauth/request_token")) {
            String token = "rt" + md5(oauth.get("oauth_consumer_key") + System.nanoTime()).substring(0, 16);
            requestTokens.put(token, oauth.get("oauth_callback"));
            send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=s" + token
                    + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
            // The person signs in and allows the app: the browser is sent on to the callback.
            String token = query.get("oauth_token");
            String callback = requestTokens.get(token);
            if (callback == null) {
                send(exchange, 404, "text/html", "<html><body>Unknown request token</body></html>");
                return;
            }
            String verifier = "v" + md5(token).substring(0, 12);
            verifiers.put(token, verifier);
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + token + "&oauth_verifier=" + verifier);
            send(exchange, 302, "text/html", "<html><body>Signed in</body></html>");
        } else if (path.equals("/oauth/access_token")) {
            String token = oauth.get("oauth_token");
            if (verifiers.get(token) == null || !verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
                send(exchange, 401, "text/plain", "Invalid request token or verifier");
                return;
            }
            verifiers.remove(token);
            requestTokens.remove(token);
            // Every sign-in yields the same account, user_id 1 named player, unlike Twitter, which
            // returns the account that signed in.
            String access = "1-at" + md5(token).substring(0, 16);
            accessTokens.put(access, "player");
            send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=s" + access
                    + "&user_id=1&screen_name=player");
        } else if (path.equals("/1.1/statuses/update.json")) {
            if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
                // The error is plain text here, whereas Twitter answers errors with a JSON errors
                // list.
                send(exchange, 401, "text/plain", "Unauthorized");
                return;
            }
            if (statuses.contains(form.get("status"))) {
                json403(exchange, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
                return;
            }
            statuses.add(form.get("status"));
            // Ids count up from 1 by position in this server's list, unlike Twitter's large unique
            // ids.
            json(exchange, status(statuses.size(), form.get("status")));
        } else if (path.equals("/1.1/statuses/user_timeline.json")) {
            // No access token is needed here, query parameters such as count are ignored, and
            // every status posted through this server is listed, newest first. Twitter instead
            // requires an authenticated request and returns only the requested user's tweets.
            StringBuilder timeline = new StringBuilder("[");
            for (int i = statuses.size(); i > 0; i--) {
                timeline.append(i == statuses.size() ? "" : ",").append(status(i, statuses.get(i - 1)));
            }
            json(exchange, timeline.append(']').toString());
        } else {
            send(exchange, 404, "text/plain", "no resource " + path);
        }
    }

    private static String status(int id, String text) {
        // created_at is the time of this response for every status and its user, not when the
        // status was posted, unlike Twitter.
        String date = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.ENGLISH)
                .format(new java.util.Date());
        return "{\"created_at\":\"" + date + "\",\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\""
                + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"user\":{\"id\":1,\"name\":\"player\","
                + "\"screen_name\":\"player\",\"created_at\":\"" + date + "\"}}";
    }

    private static Map<String, String> oauth(String header) {
        Map<String, String> values = new HashMap<>();
        if (header != null) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    // --- plumbing --------------------------------------------------------------------------

    private static Map<String, String> params(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json403(HttpExchange exchange, String body) throws IOException {
        send(exchange, 403, "application/json; charset=utf-8", body);
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[stand-in] " + line);
    }
}
