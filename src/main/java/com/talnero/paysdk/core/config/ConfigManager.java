package com.talnero.paysdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.talnero.common.util.Registry;
import com.talnero.paysdk.core.storage.DataStorage;

import java.util.Arrays;
import java.util.List;

/**
 * The app-wide settings of the cashier: values the pages keep through appStorage (kept across
 * runs, e.g. "stats_progress_urls"), and which urls go to other apps instead of the web view.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    /** The schemes a web view loads itself; any other url is opened by an app. */
    private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "about", "javascript", "data", "file", "blob");

    public interface SchemeResolver {
        SchemeHandler resolve(String url);
    }

    public static class SchemeHandler {
        public String target;
        private final Uri uri;

        SchemeHandler(String target, Uri uri) {
            this.target = target;
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return Registry.getContext().getSharedPreferences("sp_app_storage", Context.MODE_PRIVATE);
    }

    public Object getValue(String key) {
        return prefs().getString(key, null);
    }

    public SchemeResolver getSchemeResolver() {
        return new SchemeResolver() {
            @Override
            public SchemeHandler resolve(String url) {
                Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
                String scheme = uri == null ? null : uri.getScheme();
                return scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase()) ? null : new SchemeHandler(scheme, uri);
            }
        };
    }

    /** The pages' appStorage: values kept as text. */
    public static DataStorage getStorage() {
        return new DataStorage() {
            @Override
            public Object get(String key) {
                return prefs().getString(key, null);
            }

            @Override
            public void put(String key, Object value) {
                prefs().edit().putString(key, String.valueOf(value)).apply();
            }

            @Override
            public boolean remove(String key) {
                prefs().edit().remove(key).apply();
                return true;
            }

            @Override
            public boolean clear() {
                prefs().edit().clear().apply();
                return true;
            }

            @Override
            public boolean clearStartsWith(String prefix) {
                SharedPreferences.Editor editor = prefs().edit();
                for (String key : prefs().getAll().keySet()) {
                    if (key.startsWith(prefix)) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                return true;
            }
        };
    }
}
