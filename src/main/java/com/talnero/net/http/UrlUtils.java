package com.talnero.net.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Url text helpers. */
public final class UrlUtils {
    private UrlUtils() {
    }

    /** The url's key=value parameters: of its query and of a query in its #fragment (decoded). */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> params = new HashMap<>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("[&#?]")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }
}
