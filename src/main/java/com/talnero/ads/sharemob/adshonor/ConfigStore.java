/*
 * Reads and writes string key/value pairs in the SQLite table "config", using its key and value
 * columns. Writes go through SQLiteDatabase.replace, and reads query by key with WHERE_KEY and
 * return the value column of the first matching row. The install config version is just the row
 * under the fixed key config_version, so it shares storage with the generic methods. Failures
 * become false or an empty string instead of being thrown.
 */
package com.talnero.ads.sharemob.adshonor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnero.ads.ad.FormatUtils;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.common.settings.Preconditions2;
import com.talnero.common.settings.Logger2;

public class ConfigStore {
    /**
     * Expands to "key = ?", so the looked-up key is passed as a bound argument rather than placed
     * into the SQL text.
     */
    private static final String WHERE_KEY = FormatUtils.format("%s = ?", new Object[]{"key"});

    public boolean saveConfig(SQLiteDatabase db, String key, String value) {
        Preconditions2.checkNotNull(db);
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // replace returns the new row id, or -1 on error. Here only a positive id counts as
            // saved.
            if (db.replace("config", null, values) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger2.log("App.Config", "insert ad config error : " + e.getMessage());
            return false;
        }
    }

    public String getConfig(SQLiteDatabase db, String key) {
        String str = "";
        Preconditions2.checkNotNull(db);
        Cursor cursor = null;
        try {
            cursor = db.query("config", null, WHERE_KEY, new String[]{key}, null, null, null);
            // For an absent key the cursor is empty, moveToFirst is false, and "" is returned. Any
            // query exception also yields "".
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
            return str;
        } catch (Exception e) {
            return str;
        } finally {
            // Runs on every return path, including the early return of a found value, so the
            // cursor is always released.
            CloseUtils.closeQuietly(cursor);
        }
    }

    public boolean saveInstallConfigVersion(SQLiteDatabase db, String value) {
        Preconditions2.checkNotNull(db);
        boolean saved = false;
        try {
            ContentValues values = new ContentValues();
            values.put("key", "config_version");
            values.put("value", value);
            // Unlike saveConfig, any non-negative row id counts as success, so only the -1 error
            // result yields false.
            if (db.replace("config", null, values) >= 0) {
                saved = true;
            }
            return saved;
        } catch (Exception e) {
            Logger2.log("App.Config", "insert install config ver error : " + e.getMessage());
            return false;
        }
    }

    public String getInstallConfigVersion(SQLiteDatabase db) {
        String str = "";
        Preconditions2.checkNotNull(db);
        Cursor cursor = null;
        try {
            // Equivalent to getConfig with the key config_version, and it returns "" when no
            // version has been stored.
            cursor = db.query("config", null, WHERE_KEY, new String[]{"config_version"}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
            return str;
        } catch (Exception e) {
            return str;
        } finally {
            CloseUtils.closeQuietly(cursor);
        }
    }
}
