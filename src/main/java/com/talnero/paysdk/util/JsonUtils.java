package com.talnero.paysdk.util;

import java.util.Map;

import org.json.JSONObject;

/** Map and JSON helpers of the cashier. */
public class JsonUtils {
    /** The value under key; null for a null map. */
    public static Object getValue(Map<String, String> map, String key) {
        return map == null ? null : map.get(key);
    }

    public static String toJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
