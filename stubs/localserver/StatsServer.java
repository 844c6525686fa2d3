package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the stats upload server, which can't be had: a JDK HTTP server on 127.0.0.1 that
 * takes the SDK's uploads (a Base64 JSON body with an "events" array), keeps each one it could
 * read, and answers ret_code 10000; a body it can't read gets 400 and ret_code 10001.
 */
public final class StatsServer {
    private final HttpServer server;
    private final List<JSONObject> uploads = new CopyOnWriteArrayList<>();

    private StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/beyla/upload", this::upload);
        server.start();
    }

    public static StatsServer start() throws IOException {
        return new StatsServer();
    }

    public String getUploadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/beyla/upload";
    }

    /** The uploads received, in order. */
    public List<JSONObject> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** The events of every upload, in order. */
    public List<JSONObject> getEvents() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject upload : uploads) {
            JSONArray list = upload.optJSONArray("events");
            for (int i = 0; i < list.length(); i++) {
                events.add(list.optJSONObject(i));
            }
        }
        return events;
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply = "{\"ret_code\":10000}";
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject upload = new JSONObject(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
            if (upload.optJSONArray("events") == null) {
                throw new IllegalArgumentException("no events");
            }
            uploads.add(upload);
        } catch (Exception e) {
            status = 400;
            reply = "{\"ret_code\":10001,\"msg\":" + JSONObject.quote(e.toString()) + "}";
        }
        send(exchange, status, reply);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
