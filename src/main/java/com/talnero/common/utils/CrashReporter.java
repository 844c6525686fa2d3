package com.talnero.common.utils;

import android.content.Context;

import com.talnero.common.settings.Logger2;

/**
 * Takes the Throwables that the SDK catches on its own threads, so they are logged with their
 * stack instead of killing the game's process.
 */
public final class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, Throwable e) {
        Logger2.error(TAG, "caught in " + (context == null ? "?" : context.getPackageName()), e);
    }
}
