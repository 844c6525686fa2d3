/*
 * Opens one SQLite database at schema version 1, whose onCreate makes a source_record table of
 * download rows (file path, source URL, sizes, status, retry count, timestamps, item). It also
 * builds a DownloadRecordDao on this helper. getInstance lazily creates one shared helper from the
 * Registry context, and getDao reaches the DAO through it, so every getDao caller gets the same
 * DAO.
 */
package app.promotion.download;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.DownloadRecordDao;

import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;

public class VideoDownloadHelper extends SQLiteOpenHelper {
	
	/**
	 * Volatile so the double-checked lock in getInstance never hands another thread a helper that
	 * is only partly built.
	 */
	public static volatile VideoDownloadHelper instance;
	public DownloadRecordDao dao;
    
	public VideoDownloadHelper(Context context) {
		super(context, "sunit_video_download.db", null, 1);
        // The DAO is given this helper, so it works on this database.
        dao = new DownloadRecordDao(this);
	}
	
	public static VideoDownloadHelper getInstance() {
		if (instance == null) {
			synchronized (VideoDownloadHelper.class) {
				if (instance == null) {
                    instance = new VideoDownloadHelper(Registry.getContext());
				}
			}
		}
		return instance;
	}

    public static DownloadRecordDao getDao() {
        return getInstance().dao;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
            // IF NOT EXISTS lets the statement run against a file that already has the table
            // without failing.
            db.execSQL("CREATE TABLE IF NOT EXISTS source_record (_id INTEGER PRIMARY KEY," +
                    "complete_time LONG," +
                    "start_time LONG," +
                    "status INTEGER," +
                    "filepath TEXT," +
                    "source_url TEXT," +
                    "complete_size LONG," +
                    "all_size LONG," +
                    "retry INTEGER," +
                    "item TEXT" +
                    " );");
		} catch (SQLException e) {
			// A failed create is only logged, so the helper still opens but the table may be
			// missing.
			Logger2.error("SourceDownloadHelper", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
