package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud config server, which can't be had: it answers the SDK's config request
 * with ret_code 10000 and, as "data", the portal configs in the JSON file it was given, read anew
 * for each request: {"portal": {"version": "...", "status": 1, "configs": {...}}, ...}. A request
 * without the app's package and id gets 400 and ret_code 10001. It keeps the requests it read.
 */
public final class ConfigServer extends LocalServer {
    private final File portalsFile;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    private ConfigServer(File portalsFile) throws IOException {
        this.portalsFile = portalsFile;
        server.createContext("/commonConfig", this::config);
        server.start();
    }

    public static ConfigServer start(File portalsFile) throws IOException {
        return new ConfigServer(portalsFile);
    }

    public String getConfigUrl() {
        return baseUrl() + "/commonConfig";
    }

    public List<JSONObject> getRequests() {
        return requests;
    }

    private void config(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = readRequest(exchange);
            if (request.optString("app_pkg").isEmpty() || !request.has("app_id")) {
                throw new IllegalArgumentException("no app");
            }
            requests.add(request);
            String portals = new String(Files.readAllBytes(portalsFile.toPath()), StandardCharsets.UTF_8);
            reply = new JSONObject().put("ret_code", 10000).put("data", new JSONObject(portals));
        } catch (Exception e) {
            refuse(exchange, e);
            return;
        }
        send(exchange, 200, reply.toString());
    }
}
