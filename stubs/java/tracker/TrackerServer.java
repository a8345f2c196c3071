/*
 * Stand-in for the tracker's API, which can't be had here: a small HTTP server on 127.0.0.1,
 * using only the JDK. It answers the form data that the app POSTs (request=objects, newnotif or
 * solve, with login and id) from the data file tracker.txt beside it, and serves the pictures of
 * this folder that the file names. Solved alarms are kept in memory only.
 */
package tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class TrackerServer {
    private static final Path DIR = Paths.get("stubs/java/tracker");
    private final List<String[]> records = new ArrayList<>();
    private final HttpServer server;

    /** Starts on the given port of 127.0.0.1, or on a free one for 0. */
    public TrackerServer(int port) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("tracker.txt"))) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                records.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.length() > 1) {
            Path picture = DIR.resolve(Paths.get(path).getFileName().toString());
            body = Files.isRegularFile(picture) ? Files.readAllBytes(picture) : null;
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String answer = answer(form.get("request"), form.get("login"), form.get("id"));
            body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private synchronized String answer(String request, String login, String id) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] r : records) {
            if (!r[1].equals(login)) {
                continue;
            }
            if ("objects".equals(request) && r[0].equals("object")) {
                list.add(object(r, 2));
            } else if ("newnotif".equals(request) && r[0].equals("alarm")) {
                list.add("{\"id\":" + r[2] + ",\"created\":" + quote(r[3]) + ",\"data\":" + object(r, 4) + "}");
            } else if ("solve".equals(request) && r[0].equals("alarm") && r[2].equals(id)) {
                r[0] = "solved";
                return "{\"ok\":true}";
            }
        }
        if ("solve".equals(request)) {
            return "{\"ok\":false}";
        }
        return "objects".equals(request) || "newnotif".equals(request) ? list.toString() : null;
    }

    /** latitude, longitude, name, img and popis from the record's fields at from and on. */
    private String object(String[] r, int from) {
        String img = r[from + 3].isEmpty() ? "" : url() + r[from + 3];
        return "{\"latitude\":" + r[from] + ",\"longitude\":" + r[from + 1] + ",\"name\":" + quote(r[from + 2])
                + ",\"img\":" + quote(img) + ",\"popis\":" + quote(r[from + 4]) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
