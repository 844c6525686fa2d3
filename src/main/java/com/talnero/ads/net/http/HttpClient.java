package com.talnero.ads.net.http;

import com.talnero.common.settings.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Plain HTTP requests of the ad SDK: redirects are the caller's, failures are tried again. */
public final class HttpClient {
    private HttpClient() {
    }

    /** A GET, or a POST of the body when there is one; tried again up to retryCount times on an I/O error. */
    public static HttpResponse request(String tag, String url, Map<String, String> headers, String body,
                                       int connectTimeout, int readTimeout, int retryCount) throws IOException {
        IOException last = null;
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                try (InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()) {
                    byte[] buffer = new byte[4096];
                    while (in != null && in.read(buffer) != -1) {
                        // The body is not kept.
                    }
                }
                return new HttpResponse(code, connection.getHeaderFields());
            } catch (IOException e) {
                Logger2.debug(tag, "request failed (" + attempt + "): " + e);
                last = e;
            } finally {
                connection.disconnect();
            }
        }
        throw last;
    }
}
