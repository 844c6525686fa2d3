/*
 * Gives static key-value access over one PrefStore that is created lazily from the Registry
 * context and shared by every call. Reads without a default fall back to "" for strings and 0 for
 * longs.
 */
package com.talnero.paysdk.prefs;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

public class PrefsHelper {

    private static PrefStore prefs;

    /**
     * The store is built on first access and then reused, so Registry has to supply a context
     * before the first read or write.
     */
    private static PrefStore getPrefs() {
        if (prefs == null) {
            prefs = new PrefStore(Registry.getContext());
        }
        return prefs;
    }

    public static void remove(String key) {
        getPrefs().remove(key);
    }

    public static void putString(String key, String value) {
        getPrefs().put(key, value);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static void putLong(String key, long value) {
        getPrefs().putLong(key, value);
    }

    public static String getString(String key, String defaultVal) {
        return getPrefs().get(key, defaultVal);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defaultVal) {
        return getPrefs().getLong(key, defaultVal);
    }
}
