package com.talnero.ads.apkwatch.report;

import java.util.HashMap;

/** An ad app event's values, by name. */
public class AdEvent2 {
    private final HashMap<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
