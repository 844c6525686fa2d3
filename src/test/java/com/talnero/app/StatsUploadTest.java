package com.talnero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talnero.analytics.Stats;
import com.talnero.beyla.BeylaTracker;
import com.talnero.beyla.store.EventStore;
import com.talnero.openapi.ShareItStats;

import java.util.HashMap;
import java.util.List;

import localserver.StatsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsUploadTest {
    private StatsServer server;

    @After
    public void stop() {
        server.stop();
    }

    private Intent alarm(Application app) {
        app.sendBroadcast(new Intent(BeylaTracker.ACTION_ALARM).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void keptEventIsUploadedOnTheAlarmAtMostOnceInThreeHours() throws Exception {
        server = StatsServer.start();
        System.setProperty(BeylaTracker.UPLOAD_URL_KEY, server.getUploadUrl());
        Application app = RuntimeEnvironment.getApplication();
        ShareItStats.init(app, null, "2.1.2.1", "app-1", () -> "adjust-x");

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "7");
        Stats.onEvent(app, "unit_event", params);
        assertEquals(1, EventStore.getInstance().getEventCount());

        Intent start = alarm(app);
        assertNotNull(start);
        // The system starts the service; its first command is handled at once.
        Robolectric.buildService(DefaultService.class, start).create().startCommand(0, 1);
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (EventStore.getInstance().getEventCount() > 0 && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        List<JSONObject> events = server.getEvents();
        assertEquals(1, events.size());
        assertEquals("unit_event", events.get(0).getString("name"));
        assertEquals("7", events.get(0).getJSONObject("params").getString("level"));
        JSONObject upload = server.getUploads().get(0);
        assertEquals("app-1", upload.getString("app_key"));
        assertEquals("adjust-x", upload.getString("adjust_attribution"));
        assertEquals(0, EventStore.getInstance().getEventCount());

        Stats.onEvent(app, "later_event", params);
        assertNull(alarm(app));
        assertEquals(1, EventStore.getInstance().getEventCount());
    }
}
