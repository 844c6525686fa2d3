package com.talnero.ads.command;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.ads.apkwatch.command.CommandRecord;

import java.util.ArrayList;
import java.util.List;

/** The recorded install commands, one per package: new, pending (reported, count times) or reported (closed). */
public final class CommandDatabase extends SQLiteOpenHelper {
    private static final int NEW = 0;
    private static final int PENDING = 1;
    private static final int REPORTED = 2;
    private static CommandDatabase instance;

    private CommandDatabase(Context context) {
        super(context, "ad_commands.db", null, 1);
    }

    public static synchronized CommandDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CommandDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE commands (pkg TEXT PRIMARY KEY, payload TEXT, source_key TEXT, unit_id TEXT,"
                + " extra TEXT, channel TEXT, count INTEGER, mode INTEGER, first_seen INTEGER, last_report INTEGER,"
                + " status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A command for a package replaces the one before it. */
    public void record(CommandRecord record) {
        ContentValues values = new ContentValues();
        values.put("pkg", record.packageName);
        values.put("payload", record.payloadJson);
        values.put("source_key", record.sourceKey);
        values.put("unit_id", record.unitId);
        values.put("extra", record.extra);
        values.put("channel", record.channel);
        values.put("count", record.count);
        values.put("mode", record.mode);
        values.put("first_seen", record.firstSeenTime);
        values.put("last_report", record.lastReportTime);
        values.put("status", NEW);
        getWritableDatabase().insertWithOnConflict("commands", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The commands not closed yet. */
    public List<CommandRecord> getUnreported() {
        List<CommandRecord> records = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT pkg, payload, source_key, unit_id, extra, channel,"
                + " count, mode, first_seen, last_report FROM commands WHERE status <> ?", new String[]{String.valueOf(REPORTED)})) {
            while (c.moveToNext()) {
                CommandRecord r = new CommandRecord();
                r.packageName = c.getString(0);
                r.payloadJson = c.getString(1);
                r.sourceKey = c.getString(2);
                r.unitId = c.getString(3);
                r.extra = c.getString(4);
                r.channel = c.getString(5);
                r.count = c.getInt(6);
                r.mode = c.getInt(7);
                r.firstSeenTime = c.getLong(8);
                r.lastReportTime = c.getLong(9);
                records.add(r);
            }
        }
        return records;
    }

    /** The command is reported once more now. */
    public void markPending(String packageName) {
        getWritableDatabase().execSQL("UPDATE commands SET status = ?, count = count + 1, last_report = ? WHERE pkg = ?",
                new Object[]{PENDING, System.currentTimeMillis(), packageName});
    }

    public void markReported(String packageName) {
        getWritableDatabase().execSQL("UPDATE commands SET status = ? WHERE pkg = ?", new Object[]{REPORTED, packageName});
    }
}
