package com.talnero.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talnero.beyla.store.EventStore;
import com.talnero.openapi.ShareItStats;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTimeTest {
    @Test
    public void appTimeIsSentWhenTheGameLeaves() throws Exception {
        ShareItStats.init(RuntimeEnvironment.getApplication(), null, "2.1.2.1", "app-1", null);
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1100);
        game.pause().stop().destroy();

        EventStore.Event appTime = null;
        for (int i = 0; i < 100 && appTime == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (EventStore.Event event : EventStore.getInstance().loadEvents(20)) {
                if (event.name.equals("game_apptime")) {
                    appTime = event;
                }
            }
        }
        assertTrue(appTime != null);
        assertTrue(Integer.parseInt(appTime.params.getString("duration")) >= 1);
    }
}
