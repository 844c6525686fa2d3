package com.talnero.ads.net.transmit;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** Opens a download's HTTP GET with its timeouts; close() ends the open one. */
public class DownloadHttpClient {
    private final int connectTimeout;
    private final int readTimeout;
    private HttpURLConnection connection;

    public DownloadHttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** A GET from byte offset on (a Range request when it is above 0), with the extra headers. */
    public HttpURLConnection open(String url, long offset, Map<String, String> headers) throws IOException {
        close();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (offset > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
