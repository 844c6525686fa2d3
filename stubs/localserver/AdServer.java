package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the house-ad server, which can't be had. It answers the SDK's ad request
 * ({"ids": [...], "count": n}, Base64 JSON) with ret_code 200 and, as "ads", the ads of the JSON
 * file it was given ({"ads": [...]}, read anew for each request) whose placement_id, pos_id or
 * ad_id is asked for, at most count of them. It serves the files of its media folder at /media/
 * and takes tracking hits at /track/ and the SDK's install reports at /report, which it keeps. In the ads file "${server}" stands for the
 * server's address, so the ads' media and tracking urls point at it. A media request may ask for
 * the rest of a file from a byte on ("Range: bytes=N-"); media go out in 16 KB pieces 5 ms apart,
 * as over a slow network.
 */
public final class AdServer extends LocalServer {
    private final File adsFile;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<String> trackHits = new CopyOnWriteArrayList<>();
    private final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    private AdServer(File adsFile, File mediaFolder, int port) throws IOException {
        super(port);
        this.adsFile = adsFile;
        server.createContext("/ads", this::ads);
        server.createContext("/media/", exchange -> sendMedia(exchange,
                new File(mediaFolder, new File(exchange.getRequestURI().getPath()).getName())));
        server.createContext("/track/", this::track);
        server.createContext("/report", this::report);
        server.start();
    }

    public static AdServer start(File adsFile, File mediaFolder) throws IOException {
        return start(adsFile, mediaFolder, 0);
    }

    /** On the given port: a server that comes back where it was. */
    public static AdServer start(File adsFile, File mediaFolder, int port) throws IOException {
        return new AdServer(adsFile, mediaFolder, port);
    }

    public String getAdsUrl() {
        return baseUrl() + "/ads";
    }

    public List<JSONObject> getRequests() {
        return requests;
    }

    /** The paths (after /track/) and queries of the tracking urls hit, in order. */
    public List<String> getTrackHits() {
        return trackHits;
    }

    /** The install reports received, in order. */
    public List<JSONObject> getReports() {
        return reports;
    }

    private void ads(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = readRequest(exchange);
            requests.add(request);
            Set<String> ids = new HashSet<>();
            JSONArray asked = request.optJSONArray("ids");
            for (int i = 0; asked != null && i < asked.length(); i++) {
                ids.add(asked.getString(i));
            }
            String text = new String(Files.readAllBytes(adsFile.toPath()), StandardCharsets.UTF_8)
                    .replace("${server}", baseUrl());
            JSONArray all = new JSONObject(text).getJSONArray("ads");
            JSONArray answer = new JSONArray();
            int count = request.optInt("count", Integer.MAX_VALUE);
            for (int i = 0; i < all.length() && answer.length() < count; i++) {
                JSONObject ad = all.getJSONObject(i);
                if (ids.contains(ad.optString("placement_id")) || ids.contains(ad.optString("pos_id"))
                        || ids.contains(ad.optString("ad_id"))) {
                    answer.put(ad);
                }
            }
            send(exchange, 200, new JSONObject().put("ret_code", 200).put("ads", answer).toString());
        } catch (Exception e) {
            refuse(exchange, e);
        }
    }

    static void sendMedia(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Math.min(bytes.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, from == bytes.length ? -1 : bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < bytes.length; at += 16 * 1024) {
                out.write(bytes, at, Math.min(16 * 1024, bytes.length - at));
                out.flush();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void track(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        trackHits.add(exchange.getRequestURI().getPath().substring("/track/".length()) + (query == null ? "" : "?" + query));
        send(exchange, 200, "{}");
    }

    private void report(HttpExchange exchange) throws IOException {
        try {
            reports.add(readRequest(exchange));
        } catch (Exception e) {
            refuse(exchange, e);
            return;
        }
        send(exchange, 200, "{\"ret_code\":200}");
    }
}
