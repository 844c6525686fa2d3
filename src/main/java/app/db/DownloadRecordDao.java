package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import app.download.DownloadRecord;
import app.promotion.download.VideoDownloadHelper;

import com.talnero.common.settings.Logger2;

/** The video downloads' records in the source_record table of VideoDownloadHelper's database. */
public class DownloadRecordDao {
    private final SQLiteOpenHelper helper;

    public DownloadRecordDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static DownloadRecordDao getInstance() {
        return VideoDownloadHelper.getDao();
    }

    /** The record of the id (its key's hash), or null. */
    public synchronized DownloadRecord getRecord(String id) {
        try (Cursor c = helper.getReadableDatabase().query("source_record", null, "_id = ?", new String[]{id}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            DownloadRecord record = new DownloadRecord(null);
            record.id = id;
            record.url = c.getString(c.getColumnIndexOrThrow("source_url"));
            record.path = c.getString(c.getColumnIndexOrThrow("filepath"));
            record.status = DownloadRecord.DownloadStatus.values()[c.getInt(c.getColumnIndexOrThrow("status"))];
            record.retryCount = c.getInt(c.getColumnIndexOrThrow("retry"));
            record.setStartTime(c.getLong(c.getColumnIndexOrThrow("start_time")));
            return record;
        }
    }

    public synchronized void save(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("_id", Long.parseLong(record.id));
        values.put("source_url", record.url);
        values.put("filepath", record.path);
        values.put("status", record.status.ordinal());
        values.put("retry", record.retryCount);
        values.put("start_time", record.getStartTime());
        if (record.status == DownloadRecord.DownloadStatus.COMPLETED) {
            values.put("complete_time", System.currentTimeMillis());
        }
        if (helper.getWritableDatabase().replace("source_record", null, values) == -1) {
            Logger2.warn("VP.DownloadRecordDao", "not saved: " + record);
        }
    }

    /** The status and file of the url's latest record, or null. */
    public synchronized Pair<DownloadRecord.DownloadStatus, String> getStatusPath(String url) {
        try (Cursor c = helper.getReadableDatabase().query("source_record", new String[]{"status", "filepath"},
                "source_url = ?", new String[]{url}, null, null, "start_time DESC")) {
            return c.moveToFirst() ? Pair.create(DownloadRecord.DownloadStatus.values()[c.getInt(0)], c.getString(1)) : null;
        }
    }
}
