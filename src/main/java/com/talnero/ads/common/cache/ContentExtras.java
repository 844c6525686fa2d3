/*
 * Keeps a lazily created string-keyed map of typed extra values, filled from JSON, from another
 * instance, from a map or through the typed put methods. Most puts go through storeValue, which
 * skips null values unless forced. Reads go through getOrDefault, which treats a missing key and a
 * stored null alike and returns the caller's default. The typed getters cast the stored object and
 * fall back to the default with a warning when its type differs, so no widening or parsing takes
 * place.
 */
package com.talnero.ads.common.cache;

import com.talnero.ads.ad.FormatUtils;
import com.talnero.common.settings.Preconditions2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 内容附加信息
 */
public abstract class ContentExtras {

    /**
     * Null until the first store, so every reader checks for null; it is created with capacity 2.
     */
    private Map<String, Object> extras;

    /**
     * Replaces the map only when the object has keys, so an empty object keeps existing extras.
     * Each value is stored through getString as a string, so a JSON 5 read back with getInt gives
     * the default with a warning. An exception ends reading silently and keeps the entries already
     * put.
     */
    public void readFromJson(JSONObject json) {
        try {
            Iterator<String> keyIt = json.keys();
            if (!keyIt.hasNext()) {
                return;
            }
            extras = new HashMap<String, Object>(2);
            while (keyIt.hasNext()) {
                String key = keyIt.next();
                String value = json.getString(key);
                extras.put(key, value);
            }
        } catch (Exception e) {
            // ignored.
        }
    }

    /**
     * Merges entries through putValue, so null values in the source are skipped and existing keys
     * are overwritten; a source with no map throws inside the try and copies nothing.
     */
    public void copyFrom(ContentExtras extras) {
        try {
            for (Map.Entry<String, Object> entry : extras.extras.entrySet()) {
                putValue(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // ignored.
        }
    }

    public boolean containsKey(String key) {
        return extras != null && extras.containsKey(key);
    }

    public Object remove(String key) {
        return extras == null ? null : extras.remove(key);
    }

    public void putBoolean(String key, boolean value) {
        putValue(key, value);
    }

    public void putByte(String key, byte value) {
        putValue(key, value);
    }

    public void putChar(String key, char value) {
        putValue(key, value);
    }

    public void putShort(String key, short value) {
        putValue(key, value);
    }

    public void putInt(String key, int value) {
        putValue(key, value);
    }

    public void putLong(String key, long value) {
        putValue(key, value);
    }

    public void putFloat(String key, float value) {
        putValue(key, value);
    }

    public void putDouble(String key, double value) {
        putValue(key, value);
    }

    public void putString(String key, String value) {
        putValue(key, value);
    }

    /**
     * With isForce true a null value is stored; containsKey then reports the key, though reads
     * still return the default.
     */
    public void putObjectFlagged(String key, Object obj, boolean isForce) {
        storeValue(key, obj, isForce);
    }

    /**
     * Copies the entries in without the null filter; later changes to the passed map do not reach
     * this one.
     */
    public void putAll(Map<String, Object> extras) {
        if (extras == null) {
            return;
        }
        if (this.extras == null) {
            this.extras = new HashMap<String, Object>(extras.size());
        }
        this.extras.putAll(extras);
    }

    public void putObject(String key, Object obj) {
        putValue(key, obj);
    }

    private void putValue(String key, Object value) {
        storeValue(key, value, false);
    }

    /**
     * The key goes to Preconditions2.checkNotNull before anything is stored, and the map is
     * created only for a value that will actually be stored.
     */
    private void storeValue(String key, Object value, boolean isMustSuccess) {
        Preconditions2.checkNotNull(key);

        if (value == null && !isMustSuccess) {
            return;
        }

        if (extras == null) {
            extras = new HashMap<String, Object>(2);
        }
        extras.put(key, value);
    }

    public Object getObject(String key) {
        return getOrDefault(key, null);
    }

    public Object getOrDefault(String key, Object defaultValue) {
        Object retObj = extras == null ? defaultValue : extras.get(key);
        return retObj != null ? retObj : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // The primitive default is boxed and passed as getOrDefault's default, so the cast never
        // sees null and a missing key unboxes back to the default.
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Boolean) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "boolean"));
            return defaultValue;
        }
    }

    public byte getByte(String key, byte defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Byte) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "byte"));
            return defaultValue;
        }
    }

    public short getShort(String key, short defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Short) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "short"));
            return defaultValue;
        }
    }

    public char getChar(String key, char defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Character) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "char"));
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        // A stored Long, or a string such as "5", is not an Integer, so the cast fails and the
        // default comes back after a warning.
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Integer) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "int"));
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Long) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "long"));
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Float) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "float"));
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (Double) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "double"));
            return defaultValue;
        }
    }

    /**
     * Without a default, a missing key or a non-string value yields null.
     */
    public String getString(String key) {
        Object valueObj = getOrDefault(key, null);
        try {
            return (String) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "String"));
            return null;
        }
    }

    public String getString(String key, String defaultValue) {
        Object valueObj = getOrDefault(key, defaultValue);
        try {
            return (String) valueObj;
        } catch (ClassCastException e) {
            Preconditions2.warn(FormatUtils.format("%s's content extras is not %s type.", key, "String"));
            return defaultValue;
        }
    }

    public Object getValue(String key) {
        return getOrDefault(key, null);
    }

    public Map<String, Object> toMap() {
        // Callers may add or remove entries in the copy without affecting this object; the result
        // is null when nothing has been stored yet.
        return extras == null ? null : new HashMap<String, Object>(extras);
    }
}
