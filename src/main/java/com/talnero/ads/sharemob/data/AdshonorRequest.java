package com.talnero.ads.sharemob.data;

import android.content.Context;

import app.game.HttpUtils;
import app.game.UrlResponse;

import com.talnero.beyla.util.ParamEncoder;
import com.talnero.common.settings.Logger2;
import com.talnero.openapi.EnvHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * A request to the house-ad server for the ads of some placements or ad ids. The server's address
 * is the system property or meta-data {@link #SERVER_URL_KEY}; the SDK names no host of its own.
 * It answers {"ret_code": 200, "ads": [AdItem...]}.
 */
public class AdshonorRequest {
    public static final String SERVER_URL_KEY = "com.talnero.ads.ADSHONOR_URL";
    private static final String TAG = "AD.AdshonorRequest";

    private final Context context;
    private final JSONObject body;

    private AdshonorRequest(Context context, JSONObject body) {
        this.context = context;
        this.body = body;
    }

    /**
     * Blocks while the server answers. Returns the answer, or "" when it could not be had or
     * read; the callback hears which.
     */
    public String execute(AdshonorRequestCallback callback) {
        String url = EnvHelper.getServerUrl(context, SERVER_URL_KEY);
        if (url == null) {
            callback.onRequestFailed("no ad server");
            return "";
        }
        UrlResponse response;
        try {
            response = HttpUtils.post(url, Collections.singletonMap("param", ParamEncoder.encode(body.toString())), 15000, 15000);
        } catch (Exception e) {
            Logger2.debug(TAG, "request failed: " + e);
            callback.onRequestFailed(e.toString());
            return "";
        }
        String content = response.getContent();
        try {
            JSONObject answer = new JSONObject(content);
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK || answer.optInt("ret_code") != 200) {
                callback.onRequestFailed(content);
                return "";
            }
            JSONArray ads = answer.optJSONArray("ads");
            if (ads == null || ads.length() == 0) {
                callback.onNoAd(content);
            } else {
                callback.onSuccess(content);
            }
            return content;
        } catch (Exception e) {
            callback.onLoadError(content);
            return "";
        }
    }

    public static class AdshonorRequestBuilder {
        private final Context context;
        private final JSONObject body = new JSONObject();

        public AdshonorRequestBuilder(Context context, List<String> ids) {
            this.context = context;
            put("ids", new JSONArray(ids));
            put("app_pkg", context.getPackageName());
        }

        public AdshonorRequestBuilder setLoadType(int loadType) {
            return put("load_type", loadType);
        }

        public AdshonorRequestBuilder setCount(int count) {
            return put("count", count);
        }

        public AdshonorRequestBuilder setSessionId(String sessionId) {
            return put("session_id", sessionId);
        }

        /** The app's key, and a signature of the request with its secret. */
        public AdshonorRequestBuilder setParams(String appKey, String appSecret) {
            put("app_key", appKey);
            put("timestamp", System.currentTimeMillis());
            return put("sign", sign(body.optString("ids") + body.optLong("timestamp") + appSecret));
        }

        public AdshonorRequest build() {
            return new AdshonorRequest(context, body);
        }

        private AdshonorRequestBuilder put(String key, Object value) {
            try {
                body.put(key, value);
            } catch (Exception e) {
                // Keys are never null.
            }
            return this;
        }

        private static String sign(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                return "";
            }
        }
    }
}
