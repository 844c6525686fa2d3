package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the promotion server, which can't be had. It answers the SDK's video config request
 * (POST /video/config) with {"videos": [...]} and its promotion config request (POST
 * /promotion/config) with {"promotion": {...}}: those parts of the JSON file it was given, read
 * anew for each request, in which "${server}" stands for the server's address. It serves the
 * files of its folder at /files/ (videos, logos, thumbnails, APKs; the rest of a file from a byte
 * on for "Range: bytes=N-", as AdServer does) and keeps the config requests' JSON bodies.
 */
public final class PromotionServer extends LocalServer {
    private final File configFile;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private PromotionServer(File configFile, File folder) throws IOException {
        this.configFile = configFile;
        server.createContext("/video/config", exchange -> config(exchange, "videos"));
        server.createContext("/promotion/config", exchange -> config(exchange, "promotion"));
        server.createContext("/files/", exchange -> AdServer.sendMedia(exchange,
                new File(folder, new File(exchange.getRequestURI().getPath()).getName())));
        server.start();
    }

    public static PromotionServer start(File configFile, File folder) throws IOException {
        return new PromotionServer(configFile, folder);
    }

    public String getVideoConfigUrl() {
        return baseUrl() + "/video/config";
    }

    public String getPromotionConfigUrl() {
        return baseUrl() + "/promotion/config";
    }

    public String getFileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** "path body" of each config request, in order. */
    public List<String> getRequests() {
        return requests;
    }

    private void config(HttpExchange exchange, String part) throws IOException {
        try (InputStream in = exchange.getRequestBody(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            requests.add(exchange.getRequestURI().getPath() + " " + (body.hasNext() ? body.next() : ""));
            String text = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8).replace("${server}", baseUrl());
            send(exchange, 200, new JSONObject().put(part, new JSONObject(text).opt(part)).toString());
        } catch (Exception e) {
            refuse(exchange, e);
        }
    }
}
