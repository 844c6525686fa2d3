package com.talnero.aggregationsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talnero.app.DefaultService;
import com.talnero.beyla.BeylaTracker;

import java.util.ArrayList;
import java.util.List;

import localserver.StatsServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The host's and the system's part in the start tests. */
final class StartHost {
    private StartHost() {
    }

    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the upload alarm, starts the service it asks for, and gives "name params" of each event the server got. */
    static List<String> upload(Activity game, StatsServer stats) throws Exception {
        game.sendBroadcast(new Intent(BeylaTracker.ACTION_ALARM).setPackage(game.getPackageName()));
        settle(50);
        Robolectric.buildService(DefaultService.class, shadowOf(game.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        for (int i = 0; i < 200 && stats.getUploads().isEmpty(); i++) {
            settle(50);
        }
        List<String> events = new ArrayList<>();
        for (JSONObject event : stats.getEvents()) {
            events.add(event.getString("name") + " " + event.opt("params"));
        }
        return events;
    }
}
