package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the stats upload server, which can't be had: it takes the SDK's uploads (a JSON
 * with an "events" array), keeps each one it could read, and answers ret_code 10000; a body it
 * can't read gets 400 and ret_code 10001.
 */
public final class StatsServer extends LocalServer {
    private final List<JSONObject> uploads = new CopyOnWriteArrayList<>();

    private StatsServer() throws IOException {
        server.createContext("/beyla/upload", this::upload);
        server.start();
    }

    public static StatsServer start() throws IOException {
        return new StatsServer();
    }

    public String getUploadUrl() {
        return baseUrl() + "/beyla/upload";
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

    private void upload(HttpExchange exchange) throws IOException {
        try {
            JSONObject upload = readRequest(exchange);
            if (upload.optJSONArray("events") == null) {
                throw new IllegalArgumentException("no events");
            }
            uploads.add(upload);
        } catch (Exception e) {
            refuse(exchange, e);
            return;
        }
        send(exchange, 200, "{\"ret_code\":10000}");
    }
}
