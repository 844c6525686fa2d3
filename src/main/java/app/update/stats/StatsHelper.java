/*
 * Forwards stats events to a single listener set by init. Events sent before init, or after init
 * with null, are dropped, and a later init replaces the listener.
 */
package app.update.stats;

import android.content.Context;
import android.util.Log;

import com.talnero.update.openapi.StatsEventListener;

import java.util.HashMap;

public class StatsHelper {
    public static StatsEventListener listener;

    public static void init(StatsEventListener statsListener) {
        Log.d("Update.StatsHelper", String.format("#init TIMESTAMP[%s]", System.currentTimeMillis()));
        listener = statsListener;
    }

    public static void send(Context context, String eventName, HashMap<String, String> properties) {
        if (listener != null) {
            listener.onEvent(context, eventName, properties);
        }

    }
}
