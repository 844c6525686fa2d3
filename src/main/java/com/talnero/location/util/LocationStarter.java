package com.talnero.location.util;

import android.content.Context;

import com.talnero.ads.common.AppSettings;
import com.talnero.common.utils.TaskHelper;
import com.talnero.location.GeoLocator;

/**
 * Finds the device's place once the SDK starts, off the main thread.
 */
public final class LocationStarter {
    private LocationStarter() {
    }

    /** serviceClass is the host's service; the place is found in the app's own process. */
    public static void start(final Context context, Class serviceClass) {
        TaskHelper.exec(new TaskHelper.NamedTask("Location.start") {
            @Override
            public void execute() {
                GeoLocator.getInstance().locate(context, AppSettings.get(context));
            }
        });
    }
}
