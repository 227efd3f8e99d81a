package com.selrodor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the CUE config server and the trivia score server, on localhost (JDK only, so it
 * also runs alone: {@code java stubs/com/selrodor/stubserver/StubServer.java [folder] [port]}).
 * <ul>
 * <li>{@code GET /config/<key>.json}: {@code <key>.json} from the folder, 404 when absent.</li>
 * <li>{@code GET /files/<name>}: {@code files/<name>} from the folder (images of the config).</li>
 * <li>{@code POST /trivia/score}: records {"serviceId","deviceId","correct","score"}.</li>
 * <li>{@code POST /trivia/user}: records the prize form.</li>
 * <li>{@code POST /trivia/leaderboard} with {"serviceId","deviceId"}: {"rank":…,"of":…} among the
 * devices that posted a score for the service (latest score each, "correct" higher ranks
 * first, ties share a rank); 404 while the device has posted none.</li>
 * </ul>
 */
public class StubServer {

    public static final int DEFAULT_PORT = 18765;

    private static final Pattern JSON_FIELD = Pattern.compile(
            "\"([^\"]+)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

    private final File folder;
    private final int port;
    private HttpServer server;

    private final List<Map<String, String>> scores = new ArrayList<>();
    private final List<Map<String, String>> userDetails = new ArrayList<>();

    public StubServer(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/config");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        StubServer stubServer = new StubServer(folder, port);
        stubServer.start();
        System.out.println("Stub server on http://localhost:" + stubServer.getPort()
                + "/ serving " + folder.getAbsolutePath());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config/", exchange -> serveFile(exchange, "/config/", folder));
        server.createContext("/files/", exchange -> serveFile(exchange, "/files/", new File(folder, "files")));
        server.createContext("/trivia/score", exchange -> {
            record(scores, exchange);
            respond(exchange, 200, "{}");
        });
        server.createContext("/trivia/user", exchange -> {
            record(userDetails, exchange);
            respond(exchange, 200, "{}");
        });
        server.createContext("/trivia/leaderboard", this::rank);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The bound port (the one asked for, or the free one picked for port 0).
     */
    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /**
     * The posted scores, in order; each a JSON field to its value (strings unquoted).
     */
    public List<Map<String, String>> getScores() {
        synchronized (scores) {
            return new ArrayList<>(scores);
        }
    }

    /**
     * The posted prize forms, in order, as {@link #getScores()}.
     */
    public List<Map<String, String>> getUserDetails() {
        synchronized (userDetails) {
            return new ArrayList<>(userDetails);
        }
    }

    private void serveFile(HttpExchange exchange, String prefix, File dir) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            respond(exchange, 404, "");
            return;
        }
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        respond(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void record(List<Map<String, String>> records, HttpExchange exchange) throws IOException {
        Map<String, String> fields = parseFlatJson(readBody(exchange));
        synchronized (records) {
            records.add(fields);
        }
    }

    private void rank(HttpExchange exchange) throws IOException {
        Map<String, String> request = parseFlatJson(readBody(exchange));
        String serviceId = request.get("serviceId");
        String deviceId = request.get("deviceId");

        // The latest score of each device for the service
        Map<String, Double> latest = new LinkedHashMap<>();
        for (Map<String, String> score : getScores()) {
            if (serviceId != null && serviceId.equals(score.get("serviceId"))) {
                latest.put(score.get("deviceId"), parseNumber(score.get("correct")));
            }
        }
        Double own = latest.get(deviceId);
        if (own == null) {
            respond(exchange, 404, "");
            return;
        }
        int rank = 1;
        for (Double other : latest.values()) {
            if (other > own) {
                rank++;
            }
        }
        respond(exchange, 200, "{\"rank\":" + rank + ",\"of\":" + latest.size() + "}");
    }

    private static double parseNumber(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Reads the fields of a flat JSON object, as Gson writes the app's bodies.
     */
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher matcher = JSON_FIELD.matcher(json);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1)
                        .replace("\\\"", "\"").replace("\\\\", "\\");
            }
            fields.put(matcher.group(1), value);
        }
        return Collections.unmodifiableMap(fields);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        if (body.startsWith("{")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        respond(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
