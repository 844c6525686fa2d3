package com.talnero.ads.sharemob.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The house ads' database: the adshonor config (ConfigStore), the install trackers
 * (InstallTrackerDao), the advance preload's results, the ads' shows and the tracking urls kept
 * for later (AdvanceCacheManager).
 */
public final class AdshonorStore extends SQLiteOpenHelper {
    private static final String[] SCHEMA = {
            "CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE installtracker (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, pkgname TEXT,"
                    + " install_tracker TEXT, timestamp TEXT, status TEXT)",
            "CREATE TABLE preload_result (key TEXT PRIMARY KEY, ad_ids TEXT, time INTEGER)",
            "CREATE TABLE ad_show (ad_id TEXT, creative_id TEXT, day TEXT)",
            "CREATE TABLE track_info (package_name TEXT, track_urls TEXT, source TEXT)",
            "CREATE TABLE advance_ad (ad_id TEXT PRIMARY KEY, placement_id TEXT, creative_id TEXT, json TEXT,"
                    + " source TEXT, request_id TEXT, time INTEGER)",
    };
    private static AdshonorStore instance;

    private AdshonorStore(Context context) {
        super(context, "adshonor.db", null, 1);
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new AdshonorStore(context.getApplicationContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Keeps how many ads the last advance preload asked for, and when. */
    public static void recordPreload(Context context, int count) {
        ContentValues values = new ContentValues();
        values.put("key", "preload_count");
        values.put("value", count + "@" + System.currentTimeMillis());
        getDatabase(context).replace("config", null, values);
    }

    /** The ad ids a preload request got (none: null). */
    public static void saveResult(Context context, String key, List<String> adIds) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("ad_ids", adIds == null ? null : TextUtils.join(",", adIds));
        values.put("time", System.currentTimeMillis());
        getDatabase(context).replace("preload_result", null, values);
    }

    public static void recordShow(Context context, String adId, String creativeId) {
        ContentValues values = new ContentValues();
        values.put("ad_id", adId);
        values.put("creative_id", creativeId);
        values.put("day", today());
        getDatabase(context).insert("ad_show", null, values);
    }

    /** Forgets how often the ad was shown. */
    public static void removeShows(Context context, String adId) {
        getDatabase(context).delete("ad_show", "ad_id = ?", new String[]{adId});
    }

    /** The shows of the ad, of one creative of it when given, today only when asked. */
    public static int getShowCount(Context context, String adId, String creativeId, boolean today) {
        StringBuilder where = new StringBuilder("ad_id = ?");
        String[] args = creativeId == null ? new String[]{adId} : new String[]{adId, creativeId};
        if (creativeId != null) {
            where.append(" AND creative_id = ?");
        }
        if (today) {
            where.append(" AND day = ?");
            args = java.util.Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = today();
        }
        try (Cursor cursor = getDatabase(context).query("ad_show", new String[]{"COUNT(*)"}, where.toString(),
                args, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
