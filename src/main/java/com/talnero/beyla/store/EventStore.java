package com.talnero.beyla.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnero.common.util.Registry;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The events not yet uploaded, kept in a database so that they outlive the process.
 */
public final class EventStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "beyla_events.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "events";
    private static volatile EventStore instance;

    /** One kept event; id is 0 until it is stored. */
    public static final class Event {
        public long id;
        public final String name;
        public final String type;
        public final long duration;
        public final JSONObject params;
        public final long time;

        public Event(long id, String name, String type, long duration, JSONObject params, long time) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.duration = duration;
            this.params = params;
            this.time = time;
        }
    }

    private EventStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static EventStore getInstance() {
        if (instance == null) {
            synchronized (EventStore.class) {
                if (instance == null) {
                    instance = new EventStore(Registry.getContext().getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " type TEXT, duration INTEGER NOT NULL, params TEXT, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("name", event.name);
        values.put("type", event.type);
        values.put("duration", event.duration);
        values.put("params", event.params == null ? null : event.params.toString());
        values.put("time", event.time);
        event.id = getWritableDatabase().insert(TABLE, null, values);
    }

    public int getEventCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /** The oldest events, at most limit of them. */
    public List<Event> loadEvents(int limit) {
        List<Event> events = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                String params = cursor.getString(cursor.getColumnIndexOrThrow("params"));
                events.add(new Event(cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                        params == null ? null : new JSONObject(params),
                        cursor.getLong(cursor.getColumnIndexOrThrow("time"))));
            }
        } catch (Exception e) {
            // a broken row ends the batch
        } finally {
            cursor.close();
        }
        return events;
    }

    /** Removes the events up to and including maxId, once they are uploaded. */
    public void removeEvents(long maxId) {
        getWritableDatabase().delete(TABLE, "_id <= ?", new String[]{String.valueOf(maxId)});
    }
}
