package com.talnero.ads.net.http;

import java.util.List;
import java.util.Map;

/** A response's status and headers. */
public class HttpResponse {
    private final int statusCode;
    private final Map<String, List<String>> headers;

    HttpResponse(int statusCode, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }
}
