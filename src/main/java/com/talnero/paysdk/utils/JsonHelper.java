package com.talnero.paysdk.utils;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers of the cashier. */
public class JsonHelper {
    /** A JSON object from a JSONObject, a Map, a Bundle or a JSON text. */
    public static JSONObject toJsonObject(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value instanceof Bundle) {
            JSONObject json = new JSONObject();
            for (String key : ((Bundle) value).keySet()) {
                json.put(key, JSONObject.wrap(((Bundle) value).get(key)));
            }
            return json;
        }
        return new JSONObject(value == null ? "{}" : value.toString());
    }

    /** Builds a JSON object text; a value that can't be put is left out. */
    public static class JsonBuilder {
        private final JSONObject json = new JSONObject();

        public JsonBuilder put(String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public JsonBuilder put(String key, int value) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
