/*
 * Persists and queries ad download records in the source_record table, keyed by the decimal string
 * of each source url's String.hashCode(). Every database access runs in a block synchronized on
 * the store instance, fetches the database from the helper into the shared database field, and
 * closes its cursor in a finally block. Reads turn rows into DownloadRecord objects through
 * readRecord, and any file path is returned only after isFileDownloaded confirms the file exists
 * and is not empty. SQLite errors are caught and either logged or dropped, so callers get null, 0,
 * an empty list or no effect instead of an exception.
 */
package com.talnero.ads.download2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.talnero.ads.ad.FormatUtils;
import com.talnero.ads.common.file.DiskCacheFile;
import com.talnero.ads.common.utils.CloseUtils;
import com.talnero.ads.download.DownloadRequest;
import com.talnero.ads.download.base.ContentType;
import com.talnero.ads.download2.SourceDownloadSchema.TableContract;
import com.talnero.ads.entity.DownloadRecord;
import com.talnero.common.settings.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SourceDownloadStore {

    /**
     * Each method calls getReadableDatabase or getWritableDatabase on this helper, and
     * SQLiteOpenHelper caches the connection after the first open.
     */
    final SQLiteOpenHelper dbHelper;

    /**
     * Holds the last connection taken from the helper; every method overwrites it under the
     * instance lock before using it, so it carries nothing from one call to the next.
     */
    private SQLiteDatabase database;

    /**
     * Accepts any helper whose database has the source_record table; create passes the schema's
     * own helper.
     */
    public SourceDownloadStore(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** The store of the ad downloader's records. */
    public static SourceDownloadStore create(Context context) {
        return new SourceDownloadStore(new SourceDownloadSchema.DbHelper(context));
    }

    /**
     * Looks up one row by _id and pairs its status with the file's absolute path; the path half is
     * null when the file is missing or empty. The whole result is null when no row matches or the
     * query fails.
     */
    public Pair<DownloadRecord.DownloadStatus, String> getStatusAndPathById(String id) {
        String where = FormatUtils.format("%s = ?", "_id");
        String[] whereArgs = new String[]{id};
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                cursor = database.query(TableContract.table, new String[]{"filepath", "status"}, where, whereArgs, null, null, null);
                if (!cursor.moveToFirst()) {
                    return null;
                }

                DownloadRecord.DownloadStatus status = DownloadRecord.DownloadStatus.fromInt(cursor.getInt(cursor.getColumnIndex("status")));
                String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                // The stored filepath goes through DiskCacheFile, so the caller receives its
                // absolute form rather than the raw column text.
                return Pair.create(status, isFileDownloaded(filePath) ? DiskCacheFile.fromPath(filePath).toFile().getAbsolutePath() : null);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "get item download path! id = " + id, e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    /**
     * Same lookup as getStatusAndPathById, with the id taken from the url: for "ab" the hashCode
     * is 97*31+98 = 3105, so the row with _id "3105" is read. The url must not be null, because
     * its hashCode is taken before any check.
     */
    public Pair<DownloadRecord.DownloadStatus, String> getStatusAndPathByUrl(String url) {
        String id = String.valueOf(url.hashCode());
        String where = FormatUtils.format("%s = ?", "_id");
        String[] whereArgs = new String[]{id};
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                cursor = database.query(TableContract.table, new String[]{"filepath", "status"}, where, whereArgs, null, null, null);
                if (!cursor.moveToFirst()) {
                    return null;
                }

                DownloadRecord.DownloadStatus status = DownloadRecord.DownloadStatus.fromInt(cursor.getInt(cursor.getColumnIndex("status")));
                String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                return Pair.create(status, isFileDownloaded(filePath) ? DiskCacheFile.fromPath(filePath).toFile().getAbsolutePath() : null);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "get item download path! id = " + id, e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    /**
     * Returns the absolute path only when the stored file exists and is not empty; a missing row,
     * an unusable file or a failed query all give null.
     */
    public String getFilePathById(String id) {
        String where = FormatUtils.format("%s = ?", "_id");
        String[] whereArgs = new String[]{id};
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                cursor = database.query(TableContract.table, new String[]{"filepath"}, where, whereArgs, null, null, null);
                if (!cursor.moveToFirst()) {
                    return null;
                }

                String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                if (isFileDownloaded(filePath)) {
                    return DiskCacheFile.fromPath(filePath).toFile().getAbsolutePath();
                }
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "get item download path! id = " + id, e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    /**
     * An empty or null url gives an empty string, while a url with no row gives null, so both mean
     * there is no usable file.
     */
    public String getFilePathByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String id = String.valueOf(url.hashCode());
        return getFilePathById(id);
    }

    /**
     * Reads only the status column; null means either no row or a failed query.
     */
    public DownloadRecord.DownloadStatus getStatusById(String id) {
        String where = FormatUtils.format("%s = ?", "_id");
        String[] whereArgs = new String[]{id};
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                String[] projection = new String[]{"status"};
                cursor = database.query(TableContract.table, projection, where, whereArgs, null, null, null);
                if (!cursor.moveToFirst()) {
                    return null;
                }

                return DownloadRecord.DownloadStatus.fromInt(cursor.getInt(cursor.getColumnIndex("status")));
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "get item download status! id = " + id, e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    public DownloadRecord.DownloadStatus getStatusByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url is never queried and gets whatever status fromInt maps -1 to.
            return DownloadRecord.DownloadStatus.fromInt(-1);
        }
        // Derives the key the same way saveRecord does, so a record saved there is found here.
        String id = "" + url.hashCode();
        return getStatusById(id);
    }

    /**
     * Counts rows whose status is not COMPLETED, limited to the given type when one is passed; a
     * null type counts rows of every type. Returns 0 when there is no result or the query fails.
     */
    public int countIncomplete(ContentType type) {
        String where;
        String[] whereArgs;
        if (type != null) {
            where = FormatUtils.format("%s = ? AND %s <> ?", "type", "status");
            whereArgs = new String[]{String.valueOf(type.toInt()), String.valueOf(DownloadRecord.DownloadStatus.COMPLETED.toInt())};
        } else {
            where = FormatUtils.format("%s <> ?", "status");
            whereArgs = new String[]{String.valueOf(DownloadRecord.DownloadStatus.COMPLETED.toInt())};
        }
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                // With a type, the statement becomes SELECT COUNT(_id) FROM source_record WHERE
                // (type = ? AND status <> ?), binding the type's int and then COMPLETED's int.
                String sql = FormatUtils.format("SELECT COUNT(_id) FROM %s WHERE (%s)", TableContract.table, where);
                cursor = database.rawQuery(sql, whereArgs);
                if (!cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getInt(0);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "get downloading record count failed!", e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return 0;
    }

    /**
     * Returns COMPLETED rows, newest complete_time first, optionally filtered by type. A record is
     * included only if it has a non-empty filepath whose file passes isFileDownloaded, so a row
     * marked complete whose file has since gone is left out.
     */
    public List<DownloadRecord> listCompleted(ContentType type) {
        List<DownloadRecord> result = new ArrayList<>();
        List<DownloadRecord> appUpdateResult1 = new ArrayList<>();
        String where;
        String[] whereArgs;
        if (type != null) {
            where = FormatUtils.format("%s = ? AND %s = ?", "type", "status");
            whereArgs = new String[]{String.valueOf(type.toInt()), String.valueOf(DownloadRecord.DownloadStatus.COMPLETED.toInt())};
        } else {
            where = FormatUtils.format("%s = ?", "status");
            whereArgs = new String[]{String.valueOf(DownloadRecord.DownloadStatus.COMPLETED.toInt())};
        }
        // Locking on this takes the same monitor as SourceDownloadStore.this in the other methods.
        synchronized (this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                // The projection is null so all columns are fetched, because readRecord reads
                // every column by name.
                cursor = database.query(TableContract.table, null, where, whereArgs, null, null, FormatUtils.format("%s DESC", "complete_time"));
                if (cursor.moveToFirst()) {
                    do {
                        DownloadRecord record = readRecord(cursor);
                        // readRecord can return null or a partly filled record, so the path is
                        // checked before the file test.
                        if (null != record && !TextUtils.isEmpty(record.getFilePath())) {
                            if (isFileDownloaded(record.getFilePath())) {
                                result.add(record);
                            } else {
                                appUpdateResult1.add(record);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "list downloaded records failed!", e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return result;
    }

    /**
     * Returns the full record for one _id, or null when no row matches or the query fails.
     */
    public DownloadRecord getRecordById(String id) {
        String where = FormatUtils.format("%s = ?", "_id");
        String[] whereArgs = new String[]{id};
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getReadableDatabase();
                cursor = database.query(TableContract.table, null, where, whereArgs, null, null, null);
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return readRecord(cursor);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "get item download path! id = " + id, e);
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return null;
    }

    // A file counts as downloaded only if it exists and is not empty.
    private boolean isFileDownloaded(String filePath) {
        // A null or empty path is rejected before any DiskCacheFile is built from it.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        DiskCacheFile file = DiskCacheFile.fromPath(filePath);
        if (!file.exists()) {
            return false;
        }
        return file.length() > 0;
    }

    /**
     * Copies the cursor's current row into a new DownloadRecord by reading each column by name, so
     * the cursor must carry every table column. Any exception, such as a missing column or an item
     * that fails to parse, is swallowed, and the record comes back holding only the fields set
     * before the failure.
     */
    private DownloadRecord readRecord(Cursor cursor) {
        DownloadRecord downloadRecord = null;
        try {
            downloadRecord = new DownloadRecord();
            String sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
            downloadRecord.setSourceUrl(sourceUrl);
            long completeTime = cursor.getLong(cursor.getColumnIndex("complete_time"));
            downloadRecord.setCompleteTime(completeTime);
            long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            downloadRecord.setStartTime(startTime);
            DownloadRecord.DownloadStatus status = DownloadRecord.DownloadStatus.fromInt(cursor.getInt(cursor.getColumnIndex("status")));
            downloadRecord.setStatus(status);
            String filePath = cursor.getString(cursor.getColumnIndex("filepath"));
            downloadRecord.setFilePath(filePath);
            // The item column holds the DownloadRequest that toContentValues serialized; parse
            // rebuilds it here.
            String json = cursor.getString(cursor.getColumnIndex("item"));
            DownloadRequest item = new DownloadRequest();
            item.parse(json);
            downloadRecord.setRequest(item);
            ContentType type = ContentType.fromInt(cursor.getInt(cursor.getColumnIndex("type")));
            downloadRecord.setType(type);
            long expire = cursor.getLong(cursor.getColumnIndex("expire"));
            downloadRecord.setExpire(expire);
            long completeSize = cursor.getLong(cursor.getColumnIndex("complete_size"));
            downloadRecord.setCompletedSize(completeSize);
            long allSize = cursor.getLong(cursor.getColumnIndex("all_size"));
            downloadRecord.setTotalSize(allSize);
            int retry = cursor.getInt(cursor.getColumnIndex("retry"));
            downloadRecord.setRetry(retry);
        } catch (Exception e) {
        }
        return downloadRecord;
    }

    /**
     * Upserts by key: it looks for a row whose _id is the url's hash and updates that row, or
     * inserts a new one if none exists. The source url must not be null, because its hashCode is
     * taken before the try block.
     */
    public void saveRecord(DownloadRecord downloadRecord) {

        String where = FormatUtils.format("%s = ?", "_id");
        String[] whereArgs = new String[]{String.valueOf((downloadRecord.getSourceUrl()).hashCode())};
        synchronized (SourceDownloadStore.this) {
            Cursor cursor = null;
            try {
                database = dbHelper.getWritableDatabase();
                cursor = database.query(TableContract.table, new String[]{"_id"}, where, whereArgs, null, null, null);
                ContentValues cv = toContentValues(downloadRecord);
                if (cursor.moveToFirst()) {
                    // _id is the primary key, so this update changes at most the one row just
                    // found.
                    database.update(TableContract.table, cv, where, whereArgs);
                } else {
                    database.insert(TableContract.table, null, cv);
                }
            } catch (Exception e) {
                // SQLite failures are dropped without logging and any other exception is logged;
                // neither one reaches the caller.
                if (!(e instanceof SQLiteException)) {
                    Logger2.error("SourceDownloadStore", "add record failed!", e);
                }
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
    }

    /**
     * Builds the column values used by both insert and update. _id, status, item and type are put
     * only when their source is non-null, so an update keeps the stored values of those columns
     * and an insert leaves them NULL.
     */
    private ContentValues toContentValues(DownloadRecord downloadRecord) {
        ContentValues cv = new ContentValues();
        if (null != downloadRecord.getSourceUrl()) {
            cv.put("_id", String.valueOf(downloadRecord.getSourceUrl().hashCode()));
        }
        cv.put("source_url", downloadRecord.getSourceUrl());
        cv.put("complete_time", downloadRecord.getCompleteTime());
        cv.put("start_time", downloadRecord.getStartTime());
        if (null != downloadRecord.getStatus()) {
            cv.put("status", downloadRecord.getStatus().toInt());
        }
        cv.put("filepath", downloadRecord.getFilePath());
        if (null != downloadRecord.getRequest()) {
            cv.put("item", downloadRecord.getRequest().serialize());
        }
        if (null != downloadRecord.getType()) {
            cv.put("type", downloadRecord.getType().toInt());
        }
        cv.put("complete_size", downloadRecord.getCompletedSize());
        cv.put("expire", downloadRecord.getExpire());
        cv.put("all_size", downloadRecord.getTotalSize());
        cv.put("retry", downloadRecord.getRetry());
        return cv;
    }

    /**
     * Deletes by source_url rather than by _id, so every row that stores exactly this url string
     * is removed.
     */
    public void removeRecord(DownloadRecord downloadRecord) {
        String where = FormatUtils.format("%s = ?", "source_url");
        String[] whereArgs = new String[]{downloadRecord.getSourceUrl()};
        synchronized (SourceDownloadStore.this) {
            try {
                database = dbHelper.getWritableDatabase();
                database.delete(TableContract.table, where, whereArgs);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "remove record failed! url = " + downloadRecord.getSourceUrl(), e);
            }
        }
    }

    /**
     * Deletes, in one statement, every row whose source_url matches any listed record; a null or
     * empty list does nothing.
     */
    public void removeRecords(List<DownloadRecord> removes) {
        if (removes == null || removes.isEmpty()) {
            return;
        }
        // For two records the clause becomes (source_url = ? or source_url = ?), with their urls
        // bound in list order.
        String where = "(";
        String[] whereArgs = new String[removes.size()];
        for (int i = 0; i < removes.size(); i++) {
            where += FormatUtils.format("%s = ?", "source_url");
            whereArgs[i] = String.valueOf(removes.get(i).getSourceUrl());
            if (i == removes.size() - 1) {
                where += ")";
            } else {
                where += " or ";
            }
        }
        synchronized (SourceDownloadStore.this) {
            try {
                database = dbHelper.getWritableDatabase();
                database.delete(TableContract.table, where, whereArgs);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "remove records failed!", e);
            }

        }
    }

    /**
     * Collects records whose expire value is below the current time in milliseconds and that have
     * a non-empty filepath. If the query fails, it returns whatever was gathered so far and logs
     * nothing.
     */
    public List<DownloadRecord> getExpiredRecords() {
        List<DownloadRecord> expiredList = new ArrayList<>();
        Cursor cursor = null;
        // The current time is read once when the clause is built, so every row is compared against
        // the same instant.
        String where = FormatUtils.format("(%s < '%s')", "expire", System.currentTimeMillis());
        synchronized (SourceDownloadStore.this) {
            try {
                database = dbHelper.getReadableDatabase();
                cursor = database.query(TableContract.table, null, where, null, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        DownloadRecord record = readRecord(cursor);
                        if (null != record && !TextUtils.isEmpty(record.getFilePath())) {
                            expiredList.add(record);
                        }
                    } while (cursor.moveToNext());

                }
            } catch (SQLiteException e) {
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return expiredList;
    }

    /**
     * Deletes every row that meets the same expire condition as getExpiredRecords, including rows
     * with no filepath, which that method does not return.
     */
    public void removeExpiredRecords() {
        String where = FormatUtils.format("(%s < '%s')", "expire", System.currentTimeMillis());
        synchronized (SourceDownloadStore.this) {
            try {
                database = dbHelper.getWritableDatabase();
                database.delete(TableContract.table, where, null);
            } catch (SQLiteException e) {
                Logger2.error("SourceDownloadStore", "remove records failed!", e);
            }
        }
    }
}
