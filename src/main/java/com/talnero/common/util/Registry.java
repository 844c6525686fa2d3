/*
 * Process-wide static store of named objects plus one shared Context. put files a value under a
 * caller-chosen name, replacing any earlier one; store files it under a fresh random UUID string
 * and returns that as the handle for later get or remove. Every map access locks on the map
 * itself.
 */
package com.talnero.common.util;

import android.content.Context;

import com.talnero.common.settings.Preconditions2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Registry {

    private Registry() {
    }

    /**
     * The static map keeps each value reachable until it is removed or overwritten.
     */
    private static Map<String, Object> entries = new HashMap<String, Object>();
    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Registry.context = context;
    }

    public static void put(String name, Object value) {
        synchronized (entries) {
            entries.put(name, value);
        }
    }

    /**
     * Each call makes a new key, so storing the same object twice gives two handles, and each one
     * needs its own remove.
     */
    public static String store(Object value) {
        String uuid = UUID.randomUUID().toString();
        synchronized (entries) {
            entries.put(uuid, value);
        }
        return uuid;
    }

	public static Object get(String name) {
        Preconditions2.checkNotNull(name);
        synchronized (entries) {
            return entries.get(name);
        }
    }

    /**
     * Returns the removed value, or null when the name was absent.
     */
    public static Object remove(String name) {
        Preconditions2.checkNotNull(name);
        synchronized (entries) {
            return entries.remove(name);
        }
    }
}
