/*
 * Keeps one lazily created DownloadPrefs and wraps a PrefStore named "sdk_download" with string
 * and int getters and setters. Each accessor fetches the store through getStore. While Registry
 * has no context, writes are dropped silently and reads return the caller's default.
 */
package app.download3;

import com.talnero.common.settings.PrefStore;
import com.talnero.common.util.Registry;

public class DownloadPrefs {

    public static volatile DownloadPrefs instance;

    public static DownloadPrefs getInstance() {
        // The field is volatile, so this unlocked check sees only a fully built instance. The
        // second check inside the lock stops two threads that both saw null from each creating
        // one.
        if (instance == null) {
            synchronized (DownloadPrefs.class) {
                if (instance == null) {
                    instance = new DownloadPrefs();
                }
            }
        }
        return instance;

    }

    public PrefStore store;

    /**
     * Returns null while Registry.getContext() returns null. Otherwise it creates the
     * "sdk_download" store once, under the instance lock, and reuses it.
     */
    public final synchronized PrefStore getStore() {
        if (Registry.getContext() == null) {
            return null;
        }
        if (store == null) {
            store = new PrefStore(Registry.getContext(), "sdk_download");
        }
        return store;
    }

    public void putString(final String key, final String value) {
        PrefStore sp = getStore();
        if (sp == null) {
            return;
        }
        sp.putString(key, value);
    }

    /**
     * Returns def both when no store can be created yet and when the store has no value for key.
     */
    public String getString(String key, String def) {
        PrefStore sp = getStore();
        if (sp == null) {
            return def;
        }
        return sp.getString(key, def);
    }

    public void putInt(String key, final int value) {
        PrefStore sp = getStore();
        if (sp == null) {
            return;
        }
        sp.putInt(key, value);
    }

    public int getInt(String key, int def) {
        PrefStore sp = getStore();
        if (sp == null) {
            return def;
        }
        return sp.getInt(key, def);
    }

}
