package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game-update server, which can't be had. It answers the SDK's update check
 * (POST /game/sdkGameUpgrade, a JSON body) with the JSON file it was given, read anew for each
 * request; in that file "${server}" stands for the server's address, "${apkMd5}" and "${apkSize}"
 * for the md5 (lower-case hex) and length of its APK file. Without that file it fails with HTTP
 * 500. It serves the APK at /apk/<file name> (with Content-Length, and from a byte on for a
 * "Range: bytes=N-" request, in 16 KB pieces 5 ms apart as AdServer's media), and keeps the check
 * requests and counts the APK downloads.
 */
public final class UpdateServer extends LocalServer {
    private volatile File answer;
    private final File apk;
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final AtomicInteger apkDownloads = new AtomicInteger();

    private UpdateServer(File answer, File apk) throws IOException {
        this.answer = answer;
        this.apk = apk;
        server.createContext("/game/sdkGameUpgrade", this::check);
        server.createContext("/apk/", exchange -> {
            apkDownloads.incrementAndGet();
            AdServer.sendMedia(exchange, apk);
        });
        server.start();
    }

    public static UpdateServer start(File answer, File apk) throws IOException {
        return new UpdateServer(answer, apk);
    }

    /** The address the SDK asks (GameUpgradeClient.UPGRADE_URL_KEY). */
    public String getCheckUrl() {
        return baseUrl() + "/game/sdkGameUpgrade";
    }

    /** Answers with this file from now on. */
    public void setAnswer(File answer) {
        this.answer = answer;
    }

    public List<JSONObject> getRequests() {
        return requests;
    }

    public int getApkDownloads() {
        return apkDownloads.get();
    }

    private void check(HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            requests.add(new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            if (!answer.isFile()) {
                send(exchange, 500, "{\"code\":500,\"msg\":\"server error\"}");
                return;
            }
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) {
                md5.append(String.format("%02x", b));
            }
            send(exchange, 200, new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8)
                    .replace("${server}", baseUrl()).replace("${apkMd5}", md5).replace("${apkSize}", String.valueOf(apk.length())));
        } catch (Exception e) {
            refuse(exchange, e);
        }
    }
}
