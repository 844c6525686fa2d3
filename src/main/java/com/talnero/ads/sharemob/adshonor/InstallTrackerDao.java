/*
 * Stores and reads install-tracker rows in the "installtracker" table, keyed by package name and
 * carrying an ad id, tracker string, timestamp and status. Every method works on a database the
 * caller opens and passes in, rejects a null database through a precondition check, and logs
 * errors rather than throwing them, reporting failure as false or null. Rows are written by
 * insert, moved between states by updateStatus and removed by remove, while the two queries return
 * tracker strings newest first.
 */
package com.talnero.ads.sharemob.adshonor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talnero.ads.ad.FormatUtils;
import com.talnero.common.settings.Preconditions2;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.sharemob.AdConfig;

import java.util.ArrayList;
import java.util.List;

public class InstallTrackerDao {
    /**
     * Where clause with one placeholder, bound to a package name by remove and queryByPackage.
     */
    private static final String selectByPackage = FormatUtils.format("%s = ?", "pkgname");
    /**
     * Same clause text as selectByPackage, used only by updateStatus.
     */
    private static final String updateByPackage = FormatUtils.format("%s = ?", "pkgname");
    private static final String selectByStatus = FormatUtils.format("%s = ?", "status");

    public boolean insert(SQLiteDatabase db, String adId, String pkgname, String install_tracker, long timestamp, String status) {
        Preconditions2.checkNotNull(db);

        boolean result = false;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ad_id", adId);
            contentValues.put("pkgname", pkgname);
            contentValues.put("install_tracker", install_tracker);
            // The timestamp is stored as text, and queryRecentInstalled reads it back with
            // getLong, leaving the text-to-number conversion to SQLite.
            contentValues.put("timestamp", String.valueOf(timestamp));
            contentValues.put("status", status);
            long id = db.insert("installtracker", null, contentValues);
            // SQLiteDatabase.insert returns -1 when the row cannot be written, so any id of zero
            // or more counts as success.
            result = id >= 0 ? true : false;
        } catch (Exception e) {
            Logger2.log("ShareAD.Event", "insert install tracker error : " + e.getMessage());
        }

        return result;
    }

    public boolean updateStatus(SQLiteDatabase db, String pkgname, String status) {
        Preconditions2.checkNotNull(db);

        boolean result = false;
        try {
            String[] whereArgs = {pkgname};
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", status);
            int rowCount = db.update("installtracker", contentValues, updateByPackage, whereArgs);
            // The update count is never negative, so this is true even when no row matches the
            // package; false comes only from a caught exception.
            result = rowCount >= 0 ? true : false;
        } catch (Exception e) {
            Logger2.log("ShareAD.Event", "insert install tracker error : " + e.getMessage());
        }

        return result;
    }

    public boolean remove(SQLiteDatabase db, String pkgname) {
        Preconditions2.checkNotNull(db);

        int result = 0;
        try {
            String[] whereArgs = {pkgname};
            // Only SQLException is caught here, so any other runtime exception reaches the caller.
            result = db.delete("installtracker", selectByPackage, whereArgs);
        } catch (SQLException e) {
            Logger2.log("ShareAD.Event", "remove install tracker error : " + e.getMessage());
        }

        // True only when at least one row was deleted; a package with no rows gives false.
        return result > 0 ? true : false;
    }

    public List<String> queryByPackage(SQLiteDatabase db, String packageName) {
        Preconditions2.checkNotNull(db);
        Preconditions2.checkNotNull(packageName);

        List<String> result = null;

        Cursor cursor = null;
        try {
            result = new ArrayList<>();
            String[] selectionArgs = {packageName};
            // A null column list selects every column, and rows for the package come back newest
            // first.
            cursor = db.query("installtracker", null, selectByPackage, selectionArgs, null, null, "timestamp DESC");
            if (!cursor.moveToFirst()) {
                // A package with no rows yields an empty list, while null is returned only when
                // the query fails.
                return result;
            }
            do {
                result.add(cursor.getString(cursor.getColumnIndex("install_tracker")));
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger2.log("ShareAD.Event", "query install tracker list error  : " + e.getMessage());
            return null;
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        return result;
    }

    // Returns trackers of installed apps whose timestamp lies within the configured duration
    public List<String> queryRecentInstalled(SQLiteDatabase db) {
        Preconditions2.checkNotNull(db);

        List<String> result = null;

        Cursor cursor = null;
        try {
            result = new ArrayList<>();
            String[] selectionArgs = {"installed"};
            cursor = db.query("installtracker", null, selectByStatus, selectionArgs, null, null, "timestamp DESC");
            if (!cursor.moveToFirst()) {
                return result;
            }
            do {
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                // A timestamp later than the current clock gives a negative age and always passes
                // the check below.
                long age = System.currentTimeMillis() - timestamp;
                // With a duration of 86,400,000 ms, a row installed 3,600,000 ms ago has age
                // 3,600,000, which is within the limit, so its tracker is kept.
                if (age <= AdConfig.getInstallTrackerDuration()) {
                    result.add(cursor.getString(cursor.getColumnIndex("install_tracker")));
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            Logger2.log("ShareAD.Event", "query install tracker list error  : " + e.getMessage());
            return null;
        } finally {
            CloseUtils.closeQuietly(cursor);
        }

        return result;
    }
}
