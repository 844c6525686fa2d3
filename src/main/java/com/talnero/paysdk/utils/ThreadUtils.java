package com.talnero.paysdk.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs the cashier's view work on the main thread (at once when already there). */
public class ThreadUtils {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            main.post(runnable);
        }
    }
}
