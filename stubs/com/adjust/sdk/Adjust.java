package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust attribution SDK, which is not served: it keeps the configuration and
 * whether the app is in front, and logs its start as the SDK does. There is no attribution service
 * behind it, so no attribution ever arrives and getAttribution() gives null.
 */
public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "started for app token " + adjustConfig.appToken + " in " + adjustConfig.environment);
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }
}
