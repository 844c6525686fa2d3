/*
 * Holds the SQLite schema for the ad downloader's records: a table-name constant and an open
 * helper that creates that one table in ad_download.db at version 1.
 */
package com.talnero.ads.download2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SourceDownloadSchema {

    public interface TableContract {
        String table = "source_record";
    }

    /** The ad downloader's database: one row per url, its id the url's hash. */
    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "ad_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The store reads and writes every column by name; _id is TEXT because rows are keyed
            // by a url's hash written as a decimal string.
            db.execSQL("CREATE TABLE " + TableContract.table + " (_id TEXT PRIMARY KEY, source_url TEXT, complete_time INTEGER,"
                    + " start_time INTEGER, status INTEGER, filepath TEXT, item TEXT, type INTEGER, expire INTEGER,"
                    + " complete_size INTEGER, all_size INTEGER, retry INTEGER)");
        }

        /**
         * This method is empty, so raising the version past 1 leaves the existing table and its
         * rows as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
