/*
 * Reads the status code, status message and body of an HttpURLConnection eagerly in its
 * constructor and keeps them as plain fields.
 */
package app.game;

import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.net.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class UrlResponse {
    public String content;

    public String getContent() {
        return content;
    }

    public int statusCode;
    public String statusMessage;

    public int getStatusCode() {
        return statusCode;
    }

    public UrlResponse(HttpURLConnection urlConnection) throws IOException {
        InputStream in = null;
        try {
            // Forces the request to be sent and the response headers parsed before the status is
            // read.
            urlConnection.getHeaderFields();
            statusCode = urlConnection.getResponseCode();
            statusMessage = urlConnection.getResponseMessage();
            // For error statuses getInputStream throws, so the error stream is read instead and
            // content holds the server's error body; content stays null if neither stream exists.
            try {
                in = urlConnection.getInputStream();
            } catch (IOException e) {
                in = urlConnection.getErrorStream();
            }
            if (in != null) {
                content = NetworkUtils.readString(in, true);
            }
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    @Override
    public String toString() {
        // Produces, for example, UrlResponse [statusCode=200, statusMessage=OK,content={...}].
        StringBuilder sb = new StringBuilder();
        sb.append("UrlResponse [statusCode=");
        sb.append(statusCode);
        sb.append(", statusMessage=");
        sb.append(statusMessage);
        sb.append(",content=");
        sb.append(content);
        sb.append("]");
        return sb.toString();
    }
}
