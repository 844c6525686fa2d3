/*
 * Sends a blocking HTTP POST and wraps the reply in a UrlResponse; post is the header-less form of
 * postWithBody.
 */
package app.game;

import com.talnero.common.settings.Logger2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class HttpUtils {

    public static UrlResponse post(String url, Map<String, String> postMap, int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        return postWithBody(url, null, postMap, connectTimeoutMillis, readTimeoutMillis);
    }

    public static UrlResponse postWithBody(String url, Map<String, String> headerMap, Map<String, String> postMap, int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        Logger2.debug("Cloud.HttpUtils", "post url -> " + url);

        boolean first = true;
        Writer out = null;
        // A malformed URL throws MalformedURLException, which is an IOException, so postWithRetry
        // treats it like a network failure.
        URL urlObj = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setInstanceFollowRedirects(true);
            if (null != headerMap && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    // Caller headers are set after the JSON content type, so a Content-Type entry
                    // here replaces it.
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (null != postMap && postMap.size() > 0) {
                out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");

                // Keys are never written; values are joined with &, so a map {a=x, b=y} sends x&y
                // in the map's iteration order, and a single entry sends its value alone.
                for (Map.Entry<String, String> e : postMap.entrySet()) {
                    if (first) {
                        first = false;
                    } else {
                        out.write("&");
                    }

                    out.append(e.getValue());
                }

                out.flush();
            }
            // Status and body are read here, before the finally block below disconnects the
            // connection.
            UrlResponse response = new UrlResponse(connection);
            Logger2.debug("Cloud.HttpUtils", "response" + response.getContent());
            return response;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            // The connection is dropped on every exit, including when building the response
            // throws.
            connection.disconnect();
        }
    }
}
