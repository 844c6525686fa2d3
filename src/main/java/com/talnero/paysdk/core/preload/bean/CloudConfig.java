package com.talnero.paysdk.core.preload.bean;

import android.text.TextUtils;

import com.talnero.paysdk.gateway.request.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pay cloud config. The gateway's answer (bizCode, message, data) is an ApiResult; its data,
 * kept as text and read back with parse(String), holds the server url lists (cashierUrls,
 * gateWayUrls, statUrls, configUrls), configVersion, needsUpdateCheck, updateInterval (seconds by
 * type), preloadEnabled and the files to preload (items: [{url, md5}]).
 */
public class CloudConfig extends ApiResult {
    private JSONObject values = new JSONObject();
    private List<String> allConfigUrls = new ArrayList<>();
    private final List<PreloadItem> items = new ArrayList<>();

    public static class PreloadItem {
        private final String url;
        private final String md5;

        PreloadItem(String url, String md5) {
            this.url = url;
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        @Override
        public String toString() {
            return url + " " + md5;
        }
    }

    /** Reads the config's data; an empty or broken text gives an empty config. */
    public void parse(String data) {
        items.clear();
        try {
            values = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        } catch (Exception e) {
            values = new JSONObject();
        }
        JSONArray list = values.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                items.add(new PreloadItem(item.optString("url", null), item.optString("md5", null)));
            }
        }
    }

    private List<String> urls(String name) {
        List<String> urls = new ArrayList<>();
        JSONArray list = values.optJSONArray(name);
        for (int i = 0; list != null && i < list.length(); i++) {
            urls.add(list.optString(i));
        }
        return urls;
    }

    public List<String> getCashierUrls() {
        return urls("cashierUrls");
    }

    public List<String> getGateWayUrls() {
        return urls("gateWayUrls");
    }

    public List<String> getStatUrls() {
        return urls("statUrls");
    }

    /** The config's own config urls, then the built-in ones, so a bad list can be left again. */
    public List<String> getConfigUrls() {
        List<String> urls = urls("configUrls");
        for (String url : allConfigUrls) {
            if (!urls.contains(url)) {
                urls.add(url);
            }
        }
        return urls;
    }

    public void setAllConfigUrls(List<String> urls) {
        allConfigUrls = urls == null ? new ArrayList<String>() : urls;
    }

    public String getConfigVersion() {
        return values.optString("configVersion");
    }

    public boolean needsUpdateCheck() {
        return values.optBoolean("needsUpdateCheck", true);
    }

    /** Seconds between two fetches of the given type; 0 (always) when the config has none. */
    public long getUpdateInterval(int type) {
        JSONObject intervals = values.optJSONObject("updateInterval");
        return intervals == null ? 0 : intervals.optLong(String.valueOf(type));
    }

    public boolean isPreloadEnabled() {
        return values.optBoolean("preloadEnabled");
    }

    public List<PreloadItem> getItems() {
        return items;
    }

    public String getCode() {
        return getBizCode();
    }

    public boolean isValid() {
        return hasData();
    }

    @Override
    public String toString() {
        return super.toString() + " " + values;
    }
}
