package com.talnero.ads.apkwatch;

import org.json.JSONException;
import org.json.JSONObject;

/** One install report for the ad server: the ad app, where its command came from, and what was found. */
public class AdSlot {
    private final JSONObject values;

    private AdSlot(JSONObject values) {
        this.values = values;
    }

    public JSONObject toJson() {
        return values;
    }

    public static class Builder {
        private final JSONObject values = new JSONObject();

        public Builder setInfo(String appName, String versionName, long fileSize) {
            return put("app_name", appName).put("version_name", versionName).put("file_size", fileSize);
        }

        public Builder setTarget(String packageName, String unitId, String sourceKey) {
            return put("pkg", packageName).put("unit_id", unitId).put("source_key", sourceKey);
        }

        public Builder setType(int type) {
            return put("type", type);
        }

        /** 1 the app is not installed, 2 it is. */
        public Builder setSource(int source) {
            return put("source", source);
        }

        public Builder setChannel(String channel) {
            return put("channel", channel);
        }

        public Builder setPortal(int portal) {
            return put("portal", portal);
        }

        public Builder setResult(int result) {
            return put("result", result);
        }

        public Builder setExtra(String extra) {
            return put("extra", extra);
        }

        public Builder setStatus(int status) {
            return put("status", status);
        }

        public Builder setTime(long time) {
            return put("time", time);
        }

        public Builder setVersion(long version) {
            return put("version", version);
        }

        public AdSlot build() {
            return new AdSlot(values);
        }

        private Builder put(String key, Object value) {
            try {
                values.put(key, value);
            } catch (JSONException e) {
                // Keys are never null.
            }
            return this;
        }
    }
}
