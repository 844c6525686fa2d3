package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the host the ads' media (videos, images) are fetched from, which can't be had: it
 * answers GET /name with the file of that name in the folder it was given, 404 when there is none.
 */
public final class MediaServer extends LocalServer {
    private final File folder;

    private MediaServer(File folder) throws IOException {
        this.folder = folder;
        server.createContext("/", this::file);
        server.start();
    }

    public static MediaServer start(File folder) throws IOException {
        return new MediaServer(folder);
    }

    public String getUrl(String name) {
        return baseUrl() + "/" + name;
    }

    private void file(HttpExchange exchange) throws IOException {
        sendFile(exchange, new File(folder, new File(exchange.getRequestURI().getPath()).getName()));
    }
}
