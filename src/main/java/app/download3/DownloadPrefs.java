package app.download3;

import com.talnero.common.settings.e_2;

public class DownloadPrefs {

    public static DownloadPrefs instance;

    public static DownloadPrefs getInstance() {
        if (instance == null) {
            synchronized (DownloadPrefs.class) {
                if (instance == null) {
                    instance = new DownloadPrefs();
                }
            }
        }
        return instance;

    }

    public e_2 store;

    /**
     * Returns null while com.talnero.common.c.e_2.a() returns null. Otherwise it creates the
     * "sdk_download" store once, under the instance lock, and reuses it.
     */
    public final synchronized e_2 getStore() {
        if (com.talnero.common.c.e_2.a() == null) {
            return null;
        }
        if (store == null) {
            store = new e_2(com.talnero.common.c.e_2.a(), "sdk_download");
        }
        return store;
    }

    public void putString(final String key, final String value) {
        e_2 sp = getStore();
        // With no store the write is dropped silently.
        if (sp == null) {
            return;
        }
        sp.a(key, value);
    }

    public String getString(String key, String def) {
        e_2 sp = getStore();
        // With no store the caller's default is returned.
        if (sp == null) {
            return def;
        }
        return sp.b(key, def);
    }

    public void putInt(String key, final int value) {
        e_2 sp = getStore();
        if (sp == null) {
            return;
        }
        sp.b(key, value);
    }

    public int getInt(String key, int def) {
        e_2 sp = getStore();
        if (sp == null) {
            return def;
        }
        return sp.a(key, def);
    }

}
