package com.talnero.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A SharedPreferences file. The put forms with a trailing false only collect the change until
 * apply(); the others write at once. Getters convert what is stored, so a value put as a number
 * can be read back as a String and the other way round.
 */
public class PrefStore {
    private static final String DEFAULT_NAME = "Settings";

    private final SharedPreferences prefs;
    private SharedPreferences.Editor pending;

    public PrefStore(Context context) {
        this(context, DEFAULT_NAME);
    }

    public PrefStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private synchronized SharedPreferences.Editor editor() {
        if (pending == null) {
            pending = prefs.edit();
        }
        return pending;
    }

    private void write(boolean now) {
        if (now) {
            apply();
        }
    }

    public synchronized void apply() {
        if (pending != null) {
            pending.apply();
            pending = null;
        }
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        Object value = prefs.getAll().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public String get(String key) {
        return getString(key, null);
    }

    public String get(String key, String defValue) {
        return getString(key, defValue);
    }

    public void putString(String key, String value) {
        putString(key, value, true);
    }

    public synchronized void putString(String key, String value, boolean now) {
        editor().putString(key, value);
        write(now);
    }

    public void setString(String key, String value) {
        putString(key, value, true);
    }

    public void put(String key, String value) {
        putString(key, value, true);
    }

    public void set(String key, String value) {
        putString(key, value, true);
    }

    private Number getNumber(String key) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Long.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Number value = getNumber(key);
        return value == null ? defValue : value.intValue();
    }

    public void putInt(String key, int value) {
        putInt(key, value, true);
    }

    public synchronized void putInt(String key, int value, boolean now) {
        editor().putInt(key, value);
        write(now);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        Number value = getNumber(key);
        return value == null ? defValue : value.longValue();
    }

    public synchronized void putLong(String key, long value) {
        editor().putLong(key, value);
        apply();
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.parseBoolean((String) value) : defValue;
    }

    public synchronized void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
        apply();
    }

    public synchronized void remove(String key) {
        editor().remove(key);
        apply();
    }
}
