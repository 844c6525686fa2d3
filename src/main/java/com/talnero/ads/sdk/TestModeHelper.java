package com.talnero.ads.sdk;

import android.content.Context;

import com.talnero.common.settings.Logger2;

/**
 * Test mode, which the Test and Debug environments turn on for this process.
 */
public final class TestModeHelper {
    private static volatile boolean enabled;

    private TestModeHelper() {
    }

    public static void enable(Context context) {
        enabled = true;
        Logger2.info("AD.TestMode", "test mode on for " + context.getPackageName());
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
