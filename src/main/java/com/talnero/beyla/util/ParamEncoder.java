package com.talnero.beyla.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The request body encoding the stats and config servers take: the JSON text as UTF-8, in Base64.
 */
public final class ParamEncoder {
    private ParamEncoder() {
    }

    public static String encode(String json) {
        return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
