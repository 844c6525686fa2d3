package com.talnero.paysdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.common.util.Registry;
import com.talnero.paysdk.stats.StatsRecord;

import java.util.ArrayList;
import java.util.List;

/** The cashier stats that could not be uploaded, kept for a later try (sp_stats.db). */
public class StatsDb extends SQLiteOpenHelper {
    private static StatsDb instance;

    private StatsDb(Context context) {
        super(context, "sp_stats.db", null, 1);
    }

    public static synchronized StatsDb getInstance() {
        if (instance == null) {
            instance = new StatsDb(Registry.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, merchant_id TEXT, extra_info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(StatsRecord record) {
        getWritableDatabase().insert("stats", null, StatsRecord.toContentValues(record));
    }

    public void deleteById(String id) {
        getWritableDatabase().delete("stats", "_id = ?", new String[]{id});
    }

    /** The oldest records first, at most limit. */
    public List<StatsRecord> loadRecords(int limit) {
        List<StatsRecord> records = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("stats", null, null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                records.add(StatsRecord.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }
}
